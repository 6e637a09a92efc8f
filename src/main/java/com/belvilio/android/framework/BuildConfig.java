package com.belvilio.android.framework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean UNITY = true;
    public static final boolean QA = false;

    public static final int CONNECTION_TIMEOUT = 15;
    public static final int READ_TIMEOUT = 30;

    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.belvilio.android.framework";
}
