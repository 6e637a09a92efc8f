/*
 * Holds no state, so one instance can serve any number of writers.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Allows calling {@link Writer#close()} in lambdas.
 */
public final class p implements IOConsumer {
    /**
     * Casts the argument to Writer and closes it, letting the IOException from close propagate.
     */
    @Override
    public final void accept(Object obj) throws IOException {
        ((Writer) obj).close();
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // The name is fully qualified so that it resolves to the function package's h0_2, not this
        // package's class of that name.
        return org.apache.commons.io.function.h0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.h0_2.b(this);
    }
}
