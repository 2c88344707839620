// Stand-in for the nend SDK's NendAdFullBoard (net.nend.android), for building and running without the real SDK.
package net.nend.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Show displays nothing here and reports showing and then dismissal at once, while the real SDK
 * opens a full-board ad.
 */
public class NendAdFullBoard {

    private FullBoardAdListener listener;
    private boolean shown;

    NendAdFullBoard() {
    }

    public void setAdListener(FullBoardAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onShowAd(this);
            }
            if (listener != null) {
                listener.onDismissAd(this);
            }
        });
    }

    public interface FullBoardAdListener {
        void onShowAd(NendAdFullBoard ad);

        void onDismissAd(NendAdFullBoard ad);

        void onClickAd(NendAdFullBoard ad);
    }
}
