/*
 * Adapts one UncheckedFilterWriter to IOTriFunction: apply casts a CharSequence and two Integers,
 * passes them with the writer to UncheckedFilterWriter.a, and returns its result.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.function.p3;

public final class l0_2 implements IOTriFunction {
    public final UncheckedFilterWriter a;

    @Override
    public final Object apply(Object first, Object second, Object third) throws IOException {
        return UncheckedFilterWriter.a(this.a, (CharSequence) first, (Integer) second, (Integer) third);
    }

    public l0_2(UncheckedFilterWriter uncheckedFilterWriter) {
        this.a = uncheckedFilterWriter;
    }

    @Override
    public IOTriFunction andThen(IOFunction function) {
        // The follow-on function is attached through p3.a, which receives this function first.
        return p3.a(this, function);
    }
}
