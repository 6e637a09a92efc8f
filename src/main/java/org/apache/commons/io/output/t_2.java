/*
 * Adapts one ProxyWriter to IOConsumer, routing each IOException given to accept into that
 * writer's handleIOException.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class t_2 implements IOConsumer {
    public final ProxyWriter a;

    @Override
    public final void accept(Object obj) throws IOException {
        // The argument must be an IOException; anything else fails with ClassCastException before
        // the handler runs.
        this.a.handleIOException((IOException) obj);
    }

    public t_2(ProxyWriter proxyWriter) {
        this.a = proxyWriter;
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // The name is fully qualified because this package has its own h0_2 class.
        return org.apache.commons.io.function.h0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.h0_2.b(this);
    }
}
