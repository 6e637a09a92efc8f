/*
 * An IORunnable holding an UncheckedFilterOutputStream. run passes that stream to the static
 * UncheckedFilterOutputStream.b, and asRunnable passes this object to d1.a.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.function.d1;

public final class z_2 implements IORunnable {

    public final UncheckedFilterOutputStream a;

    public z_2(final UncheckedFilterOutputStream a) {
        this.a = a;
    }

    @Override
    public Runnable asRunnable() {
        return d1.a(this);
    }

    @Override
    public final void run() throws IOException {
        UncheckedFilterOutputStream.b(a);
    }
}
