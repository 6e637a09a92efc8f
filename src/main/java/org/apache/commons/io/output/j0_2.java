/*
 * Adapts one UncheckedFilterWriter to IOConsumer: accept passes the writer and its argument, cast
 * to char[], to UncheckedFilterWriter.g.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class j0_2 implements IOConsumer {
    public final UncheckedFilterWriter a;

    @Override
    public final void accept(Object obj) throws IOException {
        UncheckedFilterWriter.g(this.a, (char[]) obj);
    }

    public j0_2(UncheckedFilterWriter uncheckedFilterWriter) {
        this.a = uncheckedFilterWriter;
    }

    /**
     * The name is fully qualified so that it resolves to the function package's h0_2, not this
     * package's class of that name.
     */
    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return org.apache.commons.io.function.h0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.h0_2.b(this);
    }
}
