// Stand-in for the OneWay SDK's OnewaySdk class (mobi.oneway.sdk), for building and running without the real SDK.
package mobi.oneway.sdk;

import android.app.Activity;

public class OnewaySdk {

    private static boolean configured;
    static String publishId;

    public static boolean isConfigured() {
        return configured;
    }

    public static void configure(Activity activity, String publishId) {
        OnewaySdk.publishId = publishId;
        configured = true;
    }
}
