/*
 * Captures one int and passes it, along with each Writer given to accept, to
 * FilterCollectionWriter.g.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class n_2 implements IOConsumer {
    public final int a;

    @Override
    public final void accept(Object obj) throws IOException {
        // The Writer cast runs before the call, so a non-Writer argument fails with
        // ClassCastException.
        FilterCollectionWriter.g(this.a, (Writer) obj);
    }

    public n_2(int value) {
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
