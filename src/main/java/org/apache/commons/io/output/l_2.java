/*
 * Captures one char and passes it, along with each Writer given to accept, to
 * FilterCollectionWriter.c.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class l_2 implements IOConsumer {
    public final char a;

    @Override
    public final void accept(Object obj) throws IOException {
        // The char is stored as a primitive, so the same value is passed on every call; only the
        // Writer varies.
        FilterCollectionWriter.c(this.a, (Writer) obj);
    }

    public l_2(char value) {
        this.a = value;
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
