// Stand-in for the nend SDK's NendAdRewardedVideo (net.nend.android), for building and running without the real SDK.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * No video is fetched or played in this stub: loading succeeds for a positive spot id and
 * non-empty key, and showing a loaded ad reports completion and a reward at once, where the real
 * SDK plays a video first.
 */
public class NendAdRewardedVideo extends NendAdVideo {

    private static final int ERROR_INVALID_ID = 1;

    private final int spotId;
    private final String apiKey;
    private NendAdRewardedListener listener;
    private boolean loaded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setAdListener(NendAdRewardedListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(() -> {
            if (spotId > 0 && !TextUtils.isEmpty(apiKey)) {
                loaded = true;
                if (listener != null) {
                    listener.onLoaded(this);
                }
            } else if (listener != null) {
                listener.onFailedToLoad(this, ERROR_INVALID_ID);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        final boolean wasLoaded = loaded;
        loaded = false;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (!wasLoaded) {
                listener.onFailedToPlay(this);
                return;
            }
            listener.onShown(this);
            listener.onStarted(this);
            listener.onCompleted(this);
            listener.onRewarded(this, new NendAdRewardItem());
            listener.onClosed(this);
        });
    }

    public void releaseAd() {
        loaded = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
