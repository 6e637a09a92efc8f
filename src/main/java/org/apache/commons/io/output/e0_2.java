/*
 * Adapts one UncheckedFilterWriter to IOFunction: apply casts its argument to CharSequence and
 * returns whatever UncheckedFilterWriter.f gives for the stored writer and that sequence. Each
 * composition method is overloaded for both plain and IO-throwing functional types. Each one hands
 * this object, plus the other function where there is one, to a matching r0_2 method.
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

public final class e0_2 implements IOFunction {
    public final UncheckedFilterWriter a;

    @Override
    public final Object apply(Object obj) throws IOException {
        // An argument that is not a CharSequence fails here with ClassCastException, while null
        // passes the cast unchanged.
        return UncheckedFilterWriter.f(this.a, (CharSequence) obj);
    }

    public e0_2(UncheckedFilterWriter uncheckedFilterWriter) {
        this.a = uncheckedFilterWriter;
    }

    /**
     * The Consumer and IOConsumer overloads of andThen return IOConsumer, because the result of
     * apply is consumed rather than returned; the Function overloads return IOFunction.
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
