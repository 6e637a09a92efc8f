/*
 * Adapts one UncheckedFilterOutputStream to IOConsumer: accept passes the stream and its argument,
 * cast to byte[], to UncheckedFilterOutputStream.e.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class d0_2 implements IOConsumer {
    public final UncheckedFilterOutputStream a;

    @Override
    public final void accept(Object obj) throws IOException {
        UncheckedFilterOutputStream.e(this.a, (byte[]) obj);
    }

    public d0_2(UncheckedFilterOutputStream uncheckedFilterOutputStream) {
        this.a = uncheckedFilterOutputStream;
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // The name is fully qualified so that the function package's h0_2 is used, not the class
        // of the same name in this package.
        return org.apache.commons.io.function.h0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.h0_2.b(this);
    }
}
