package com.up.ads.analysis.util.prefs;

import android.content.Context;

import com.up.ads.tool.SpHelper;

/**
 * The analytics' preferences, kept by SpHelper. Before init there is no context: reads give the
 * default (0, null) and writes are dropped; the controller writes its flags again at init.
 */
public class PreferenceStore {

    private static volatile Context context;

    public static boolean isInitialized() {
        return context != null;
    }

    public static void init(Context ctx) {
        // The application context is kept, so the store never holds a short-lived Context.
        context = ctx.getApplicationContext();
    }

    public static int getInt(String key) {
        // Read once into a local, so a concurrent init cannot change it between the check and the
        // use.
        Context c = context;
        // Before init this gives 0, the same as a key never written, which TaskQueue reads as
        // nothing owed.
        return c == null ? 0 : SpHelper.getInt(c, key);
    }

    public static void putInt(String key, int value) {
        Context c = context;
        if (c != null) SpHelper.putInt(c, key, value);
    }

    public static long getLong(String key) {
        Context c = context;
        return c == null ? 0 : SpHelper.getLong(c, key);
    }

    public static void putLong(String key, long value) {
        Context c = context;
        if (c != null) SpHelper.putLong(c, key, value);
    }

    public static String getString(String key) {
        Context c = context;
        return c == null ? null : SpHelper.getString(c, key);
    }

    public static void putString(String key, String value) {
        Context c = context;
        if (c != null) SpHelper.putString(c, key, value);
    }

    public static void saveString(String key, String value) {
        // Same as putString.
        putString(key, value);
    }
}
