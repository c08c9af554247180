package com.daltabex.kmzd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the privacy consent, and the device's activation (auth flag and
 * license), which only the activation itself writes.
 */
public class SharedPrefsUtil {
    private static final String PREFS_NAME = "kmzd";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putPrivateRight(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getPrivateRight(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean getAppAuthFlag(Context context) {
        return prefs(context).getBoolean("app_auth_flag", false);
    }

    public static String getLicense(Context context) {
        return prefs(context).getString("license", "");
    }
}
