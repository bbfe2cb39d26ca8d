/*
 * Publishes the running Application in a static field during onCreate; getInstance returns null
 * before that.
 */
package com.mivorio.dev888258.app1048834;

import android.app.Application;

/**
 * Keeps the running instance, for code that needs a Context but is handed none.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate, which runs before any activity of the app is created.
        instance = this;
    }
}
