/*
 * Adapts an Appendable to an IOTriFunction whose apply appends a CharSequence's characters from
 * start up to, but not including, end. For example, "hello" with 1 and 3 appends "el". The two
 * Integers must not be null.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.function.p3;

public final class x_2 implements IOTriFunction {

    public final Appendable a;

    public x_2(final Appendable a) {
        this.a = a;
    }

    @Override
    public IOTriFunction andThen(final IOFunction iOFunction) {
        return p3.a(this, iOFunction);
    }

    @Override
    public final Object apply(Object charSequence, Object start, Object end) throws IOException {
        return a.append((CharSequence) charSequence, (Integer) start, (Integer) end);
    }
}
