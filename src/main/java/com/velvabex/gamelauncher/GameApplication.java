/*
 * Application entry that hands startup to KApplication.onCreate after the framework's own setup.
 */
package com.velvabex.gamelauncher;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        KApplication.onCreate(this);
    }
}
