/*
 * Adapts one UncheckedFilterWriter to IORunnable: run passes only the stored writer to
 * UncheckedFilterWriter.j, and asRunnable hands this object to d1.a.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.function.d1;

public final class n0_2 implements IORunnable {
    public final UncheckedFilterWriter a;

    @Override
    public final void run() throws IOException {
        UncheckedFilterWriter.j(this.a);
    }

    public n0_2(UncheckedFilterWriter uncheckedFilterWriter) {
        this.a = uncheckedFilterWriter;
    }

    @Override
    public Runnable asRunnable() {
        return d1.a(this);
    }
}
