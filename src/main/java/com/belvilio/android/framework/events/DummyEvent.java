/*
 * Generic holder carrying a single public value of any type.
 */
package com.belvilio.android.framework.events;

public class DummyEvent<T> {
    public T value;
}
