package com.belvilio.android.framework.events;

/**
 * Bus provider for otto event.
 *
 */
public class BusProvider {
    /**
     * One bus for the whole process, created when the class loads.
     */
    private static final EventBus BUS = new EventBus();

    private BusProvider() {
        // Suppress Default constructor for non-instantiability.
    }

    public static EventBus getInstance() {
        return BUS;
    }
}
