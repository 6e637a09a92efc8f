/*
 * Captures a String, an offset and a length, then passes them with each Writer given to accept to
 * FilterCollectionWriter.h, so one instance can be applied to many writers.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class i_2 implements IOConsumer {
    public final int c;
    public final int b;
    public final String a;

    @Override
    public final void accept(Object obj) throws IOException {
        FilterCollectionWriter.h(this.a, this.b, this.c, (Writer) obj);
    }

    /**
     * Offset goes to b and length to c, and accept passes a, b, c, so a capture of (s, 2, 5)
     * reaches h as s, 2, 5.
     */
    public i_2(String string, int offset, int length) {
        this.a = string;
        this.b = offset;
        this.c = length;
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return org.apache.commons.io.function.h0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.h0_2.b(this);
    }
}
