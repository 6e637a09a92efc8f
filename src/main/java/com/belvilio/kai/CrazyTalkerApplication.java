/*
 * Creates AppServices in onCreate and hands it out through a static lookup from any Context.
 */
package com.belvilio.kai;

import android.app.Application;
import android.content.Context;

import app.util.AppServices;

/**
 * The application: builds the app's services once, when the process starts, and hands the same
 * instance to every activity, fragment, adapter and view model that asks for it.
 */
public class CrazyTalkerApplication extends Application {

    private AppServices services;

    @Override
    public void onCreate() {
        super.onCreate();
        services = new AppServices(this);
    }

    /**
     * Returns the services of the application the context belongs to.
     */
    public static AppServices getDIManager(Context context) {
        // The application context must be this class, as declared in the manifest, or the cast
        // throws; before onCreate has run, services is still null.
        return ((CrazyTalkerApplication) context.getApplicationContext()).services;
    }
}
