// Stand-in for the OneWay SDK's OWRewardedAd class (mobi.oneway.sdk), for building and running without the real SDK.
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * No ad is loaded or shown here: init is ready whenever a publish id was configured, and show
 * reports a completed close at once, where the real SDK plays a video.
 */
public class OWRewardedAd {

    private static final String TAG = "rewarded";

    private static OWRewardedAdListener listener;
    private static boolean ready;

    public static void init(OWRewardedAdListener listener) {
        OWRewardedAd.listener = listener;
        final String publishId = OnewaySdk.publishId;
        post(() -> {
            if (!TextUtils.isEmpty(publishId)) {
                ready = true;
                if (OWRewardedAd.listener != null) {
                    OWRewardedAd.listener.onAdReady();
                }
            } else if (OWRewardedAd.listener != null) {
                OWRewardedAd.listener.onSdkError(OnewaySdkError.INVALID_PUBLISH_ID, "empty publish id or SDK not configured");
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        // An ad on a finished Activity is not seen.
        if (!ready || activity.isFinishing()) {
            return;
        }
        ready = false;
        post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow(TAG);
            listener.onAdClose(TAG, OnewayAdCloseType.COMPLETED);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
