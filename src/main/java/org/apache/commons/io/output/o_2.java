/*
 * Captures one CharSequence and passes it, along with each Writer given to accept, to
 * FilterCollectionWriter.f.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class o_2 implements IOConsumer {
    public final CharSequence a;

    @Override
    public final void accept(Object obj) throws IOException {
        // The argument must be a Writer; any other type fails with ClassCastException before f
        // runs.
        FilterCollectionWriter.f(this.a, (Writer) obj);
    }

    public o_2(CharSequence sequence) {
        this.a = sequence;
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
