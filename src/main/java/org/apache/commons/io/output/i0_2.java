/*
 * Adapts one UncheckedFilterWriter to IOFunction: apply casts its argument to Character and
 * returns what UncheckedFilterWriter.h gives for the stored writer and that character. Each
 * composition method is overloaded for both plain and IO-throwing functional types. Each one hands
 * this object, plus the other function where there is one, to the matching r0_2 method.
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

public final class i0_2 implements IOFunction {
    public final UncheckedFilterWriter a;

    @Override
    public final Object apply(Object obj) throws IOException {
        // A non-Character argument fails here with ClassCastException; a null argument passes the
        // cast and reaches h as null.
        return UncheckedFilterWriter.h(this.a, (Character) obj);
    }

    public i0_2(UncheckedFilterWriter uncheckedFilterWriter) {
        this.a = uncheckedFilterWriter;
    }

    /**
     * The Consumer overloads of andThen yield IOConsumer, since the result is consumed; the
     * Function overloads yield IOFunction.
     */
    @Override
    public IOConsumer andThen(Consumer consumer) {
        return r0_2.a(this, consumer);
    }

    @Override
    public Function asFunction() {
        return r0_2.e(this);
    }

    @Override
    public IOFunction compose(Function function) {
        return r0_2.f(this, function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return r0_2.b(this, consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return r0_2.g(this, function);
    }

    @Override
    public IOFunction andThen(Function function) {
        return r0_2.c(this, function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        return r0_2.h(this, supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return r0_2.d(this, function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return r0_2.i(this, supplier);
    }
}
