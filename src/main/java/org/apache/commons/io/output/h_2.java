/*
 * Captures a char array, an offset and a length, then passes them, along with each Writer given to
 * accept, to FilterCollectionWriter.e.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class h_2 implements IOConsumer {
    public final char[] a;
    public final int c;
    public final int b;

    @Override
    public final void accept(Object obj) throws IOException {
        FilterCollectionWriter.e(this.a, this.b, this.c, (Writer) obj);
    }

    /**
     * Offset is stored in b and length in c, despite the field order; accept passes a, b, c, which
     * keeps offset before length.
     */
    public h_2(char[] chars, int offset, int length) {
        this.a = chars;
        this.b = offset;
        this.c = length;
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // The name is fully qualified because this package declares its own h0_2 class.
        return org.apache.commons.io.function.h0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.h0_2.b(this);
    }
}
