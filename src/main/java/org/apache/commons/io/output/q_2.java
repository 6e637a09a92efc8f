/*
 * Captures one char array and passes it, along with each Writer given to accept, to
 * FilterCollectionWriter.b.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class q_2 implements IOConsumer {
    public final char[] a;

    @Override
    public final void accept(Object obj) throws IOException {
        // The Writer cast runs first, so a non-Writer argument fails with ClassCastException.
        FilterCollectionWriter.b(this.a, (Writer) obj);
    }

    public q_2(char[] chars) {
        this.a = chars;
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
