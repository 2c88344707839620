// Stand-in for the nend SDK's NendAdFullBoardLoader (net.nend.android), for building and running without the real SDK.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * LoadAd contacts no server here: a positive spot id with a non-empty key always succeeds, unlike
 * the real SDK.
 */
public class NendAdFullBoardLoader {

    private final int spotId;
    private final String apiKey;

    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void loadAd(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (spotId > 0 && !TextUtils.isEmpty(apiKey)) {
                callback.onSuccess(new NendAdFullBoard());
            } else {
                callback.onFailure(FullBoardAdError.INVALID_ID);
            }
        });
    }

    public interface Callback {
        void onSuccess(NendAdFullBoard ad);

        void onFailure(FullBoardAdError error);
    }

    public enum FullBoardAdError {
        INVALID_ID
    }
}
