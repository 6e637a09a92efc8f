/*
 * Adapts one UncheckedFilterOutputStream to IOTriConsumer, passing the stream with a byte array
 * and two Integer arguments to UncheckedFilterOutputStream.a.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.n3;

public final class c0_2 implements IOTriConsumer {
    public final UncheckedFilterOutputStream a;

    @Override
    public final void accept(Object first, Object second, Object third) throws IOException {
        // The casts run before the call, so an argument of the wrong type fails with
        // ClassCastException before the stream is reached.
        UncheckedFilterOutputStream.a(this.a, (byte[]) first, (Integer) second, (Integer) third);
    }

    public c0_2(UncheckedFilterOutputStream uncheckedFilterOutputStream) {
        this.a = uncheckedFilterOutputStream;
    }

    @Override
    public IOTriConsumer andThen(IOTriConsumer consumer) {
        return n3.a(this, consumer);
    }
}
