/*
 * Captures a CharSequence, an offset and a length, then passes them with each Writer given to
 * accept to FilterCollectionWriter.a.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class m_2 implements IOConsumer {
    public final int c;
    public final int b;
    public final CharSequence a;

    @Override
    public final void accept(Object obj) throws IOException {
        FilterCollectionWriter.a(this.a, this.b, this.c, (Writer) obj);
    }

    /**
     * Offset is kept in b and length in c; accept passes a, b, c, so a capture of (seq, 1, 3)
     * reaches a as seq, 1, 3.
     */
    public m_2(CharSequence sequence, int offset, int length) {
        this.a = sequence;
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
