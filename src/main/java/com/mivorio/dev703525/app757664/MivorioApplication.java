/*
 * Publishes the running Application through a static field set in onCreate; getInstance returns
 * null until onCreate has run.
 */
package com.mivorio.dev703525.app757664;

import android.app.Application;

/**
 * The app's Application; keeps its instance so that code without a Context can reach the app's
 * resources and services.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
