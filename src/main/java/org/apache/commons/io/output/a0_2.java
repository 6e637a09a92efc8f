/*
 * Adapts one UncheckedFilterOutputStream to IOConsumer, so that each call to accept hands that
 * stream and the Integer argument to UncheckedFilterOutputStream.d.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class a0_2 implements IOConsumer {
    public final UncheckedFilterOutputStream a;

    @Override
    public final void accept(Object obj) throws IOException {
        UncheckedFilterOutputStream.d(this.a, (Integer) obj);
    }

    public a0_2(UncheckedFilterOutputStream uncheckedFilterOutputStream) {
        this.a = uncheckedFilterOutputStream;
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // The name is fully qualified because this package has its own h0_2 class, which would
        // otherwise be the one resolved here.
        return org.apache.commons.io.function.h0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.h0_2.b(this);
    }
}
