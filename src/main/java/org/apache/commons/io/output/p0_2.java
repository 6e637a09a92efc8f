/*
 * Captures a byte array, an offset and a length; each get passes them to
 * UnsynchronizedByteArrayOutputStream.a and returns its result.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.l3;

public final class p0_2 implements IOSupplier {
    public final byte[] a;
    public final int c;
    public final int b;

    @Override
    public final Object get() throws IOException {
        // Nothing is cached, so every get repeats the call.
        return UnsynchronizedByteArrayOutputStream.a(this.a, this.b, this.c);
    }

    /**
     * Offset goes to b and length to c, matching the order in which get passes them.
     */
    public p0_2(byte[] bytes, int offset, int length) {
        this.a = bytes;
        this.b = offset;
        this.c = length;
    }

    @Override
    public Supplier asSupplier() {
        return l3.a(this);
    }
}
