/*
 * Adapts an Appendable into an IOFunction whose apply appends one Character and returns whatever
 * append returns, letting IOException pass through. The argument must be a Character: another type
 * fails the cast with ClassCastException, and null fails when it is unboxed to char. Each andThen,
 * compose and asFunction method only passes this object and its argument to the matching static
 * method of r0_2.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.r0_2;

public final class w_2 implements IOFunction {

    /**
     * Set once by the constructor; every apply call writes to it.
     */
    public final Appendable a;

    public w_2(final Appendable a) {
        this.a = a;
    }

    @Override
    public IOConsumer andThen(final Consumer consumer) {
        return r0_2.a(this, consumer);
    }

    @Override
    public final Object apply(final Object object) throws IOException {
        return a.append((Character) object);
    }

    @Override
    public Function asFunction() {
        return r0_2.e(this);
    }

    @Override
    public IOFunction compose(final Function function) {
        return r0_2.f(this, function);
    }

    @Override
    public IOConsumer andThen(final IOConsumer consumer) {
        return r0_2.b(this, consumer);
    }

    @Override
    public IOFunction compose(final IOFunction iOFunction) {
        return r0_2.g(this, iOFunction);
    }

    @Override
    public IOFunction andThen(final Function function) {
        return r0_2.c(this, function);
    }

    @Override
    public IOSupplier compose(final Supplier supplier) {
        return r0_2.h(this, supplier);
    }

    @Override
    public IOFunction andThen(final IOFunction iOFunction) {
        return r0_2.d(this, iOFunction);
    }

    @Override
    public IOSupplier compose(final IOSupplier iOSupplier) {
        return r0_2.i(this, iOSupplier);
    }
}
