/*
 * Stores typed values by key in one private SharedPreferences file, looked up by name with the
 * given context on every call, so the context must not be null. Writes use apply(), so they return
 * before the value reaches disk, but a later read in the same process already sees it.
 */
package com.up.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, all in one file. An absent key reads as false, 0, 0L or null.
 */
public class SpHelper {

    /**
     * Renaming this file would leave every stored value behind in the old file.
     */
    private static final String SP_NAME = "up_ads_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    /**
     * A stored false and an absent key read the same; use contains to tell them apart.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The same holds for 0; for example, an absent privacy status reads as ordinal 0, which is
     * unknown.
     */
    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
