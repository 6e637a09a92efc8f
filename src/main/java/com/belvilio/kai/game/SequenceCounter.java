/*
 * Process-wide atomic counter. nextValue increments before returning, so the first value it hands
 * out is 1, while getCurrent starts at 0.
 */
package com.belvilio.kai.game;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceCounter {

    private static AtomicLong counter = new AtomicLong(0);


    public static Long getCurrent() {
        return counter.get();
    }

    public static Long nextValue() {
        return counter.incrementAndGet();
    }


}
