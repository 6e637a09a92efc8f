/*
 * Adapts one UncheckedFilterWriter to IOTriConsumer, passing the writer with a String and two
 * Integer arguments to UncheckedFilterWriter.b.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.n3;

public final class m0_2 implements IOTriConsumer {
    public final UncheckedFilterWriter a;

    @Override
    public final void accept(Object first, Object second, Object third) throws IOException {
        UncheckedFilterWriter.b(this.a, (String) first, (Integer) second, (Integer) third);
    }

    public m0_2(UncheckedFilterWriter uncheckedFilterWriter) {
        this.a = uncheckedFilterWriter;
    }

    @Override
    public IOTriConsumer andThen(IOTriConsumer consumer) {
        // Chaining goes through n3.a, which receives this consumer followed by the next one.
        return n3.a(this, consumer);
    }
}
