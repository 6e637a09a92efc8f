/*
 * Provides one static method that returns a fixed placeholder string.
 */
package com.belvilio.android.framework;

public class DummyClass {

    public static String dummyString() {
        return "dummy_str";
    }
}
