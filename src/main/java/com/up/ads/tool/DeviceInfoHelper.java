package com.up.ads.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Network state and display size of the device.
 */
public class DeviceInfoHelper {

    // Used when a caller has no context yet.
    private static Context sAppContext;

    public static void init(Context context) {
        // context must not be null.
        sAppContext = context.getApplicationContext();
    }

    private static Context context(Context context) {
        return context != null ? context : sAppContext;
    }

    /**
     * The built-in default config is hidden data that is not part of this tree, so there is none.
     */
    public static String getAdsText() {
        return null;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context(context).getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service reads as no network, which gives not connected and "".
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi" on Wi-Fi, else the connection's type name in lower case ("mobile", ...), "" offline.
     */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Locale.US keeps the case mapping the same on every device locale, so "MOBILE" becomes
        // "mobile". A null name gives "null".
        return String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
    }

    /**
     * The display width in pixels, as a decimal string.
     */
    public static String getDmWidth(Context context) {
        // For example, a width of 1080 px gives "1080".
        return String.valueOf(context(context).getResources().getDisplayMetrics().widthPixels);
    }
}
