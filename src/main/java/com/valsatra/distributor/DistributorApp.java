package com.valsatra.distributor;

import android.app.Application;

/**
 * The app's Application class (manifest android:name). It only hands UserPreferenceManager its
 * Context, because Baseactivity reads the theme before any Activity is created.
 */
public class DistributorApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserPreferenceManager.init(this);
    }
}
