/*
 * Adapts one UncheckedFilterOutputStream to IORunnable: run passes only the stored stream to
 * UncheckedFilterOutputStream.c, and asRunnable hands this object to d1.a.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.function.d1;

public final class b0_2 implements IORunnable {
    public final UncheckedFilterOutputStream a;

    @Override
    public final void run() throws IOException {
        UncheckedFilterOutputStream.c(this.a);
    }

    public b0_2(UncheckedFilterOutputStream uncheckedFilterOutputStream) {
        this.a = uncheckedFilterOutputStream;
    }

    @Override
    public Runnable asRunnable() {
        return d1.a(this);
    }
}
