package com.valsatra.distributor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static store of the user's own app settings (the theme under "AppliedTheme"), kept in a
 * SharedPreferences file of its own, so logging out does not reset them. DistributorApp gives it
 * its Context at start.
 */
public class UserPreferenceManager {
    private static final String PREFERENCES_NAME = "UserPreferences";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String preferenceGetString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void preferencePutString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
