// Stand-in for the maio SDK's MaioAds class (jp.maio.sdk.android), for building and running without the real SDK.
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class MaioAds {

    private static final int PLAY_SECONDS = 30;

    private static MaioAdsListener listener;
    private static String mediaId;
    private static boolean initialized;
    private static final Set<String> shownZones = new HashSet<>();

    // Init names no zones: on success every non-empty zone can show once, and the change is reported for the media id as its zone.
    public static void init(Activity activity, final String mediaId, MaioAdsListener listener) {
        MaioAds.mediaId = mediaId;
        MaioAds.listener = listener;
        post(() -> {
            if (TextUtils.isEmpty(mediaId)) {
                if (MaioAds.listener != null) {
                    MaioAds.listener.onFailed(FailNotificationReason.INVALID_MEDIA_ID, mediaId);
                }
                return;
            }
            initialized = true;
            if (MaioAds.listener != null) {
                MaioAds.listener.onInitialized();
                MaioAds.listener.onChangedCanShow(mediaId, true);
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return initialized && !TextUtils.isEmpty(zoneId) && !shownZones.contains(zoneId);
    }

    /**
     * Sends the whole open-to-close sequence at once with a fixed 30-second play, where the maio
     * SDK first shows a video.
     */
    public static void show(final String zoneId) {
        if (!canShow(zoneId)) {
            return;
        }
        shownZones.add(zoneId);
        post(() -> {
            if (listener == null) {
                return;
            }
            listener.onOpenAd(zoneId);
            listener.onStartedAd(zoneId);
            listener.onFinishedAd(PLAY_SECONDS, false, PLAY_SECONDS, zoneId);
            listener.onClosedAd(zoneId);
            listener.onChangedCanShow(zoneId, false);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
