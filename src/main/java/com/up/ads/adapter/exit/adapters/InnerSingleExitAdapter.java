/*
 * Follows the same adapter pattern for InnerSingleExitAd: getInstance gives one instance for the
 * process, load builds the ad from adInfo once and rewires its callback each time, and show runs
 * only when the ad is ready. Load success and failure go to the LoadCallback passed to load.
 * Displayed, closed, clicked, more, exit and cancel events go to the inherited listener.
 */
package com.up.ads.adapter.exit.adapters;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.adapter.exit.inner.single.InnerSingleExitAd;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

/**
 * Adapter for the single-style exit ad; same flow as the list adapter but the ad shows one inner ad
 * and takes no count or showMore setting.
 */
public class InnerSingleExitAdapter extends ExitAdapter {
    InnerSingleExitAd singleAd;
    /**
     * volatile plus the locked second check means a thread never sees a half-built instance and
     * only one is created.
     */
    private static volatile InnerSingleExitAdapter instance;

    public static InnerSingleExitAdapter getInstance() {
        if (instance == null) {
            synchronized (InnerSingleExitAdapter.class) {
                if (instance == null)
                    instance = new InnerSingleExitAdapter();
            }
        }
        return instance;
    }

    @Override
    public String getType() {
        return AdPlatform.EXIT_INNER_SINGLE.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return singleAd != null && singleAd.isReady();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        // A missing adInfo ends the load with no callback at all.
        if (adInfo == null) {
            Logger.warn("InnerSingleExitAdapter mAffInfo == null");
            return;
        }
        // An ad that is already loaded is kept and reported loaded again, which renews its age
        // (LoadManager asks again once the aff_ttl has passed).
        if (singleAd != null && isReady()) {
            if (loadCallback != null)
                loadCallback.onLoaded(adInfo.getName());
            return;
        }
        // Only the JSON and placement are set, and only on first creation; later changes to adInfo
        // do not reach an existing ad.
        if (singleAd == null) {
            singleAd = new InnerSingleExitAd(UPAdsSdk.getContext());
            singleAd.setAffJson(adInfo.rawJson);
            singleAd.setPlacement(adInfo.positionName);
        }
        // Each load swaps in a new callback bound to its own loadCallback, so earlier callers stop
        // hearing results.
        singleAd.setListener(new InnerExitCallback() {
            @Override
            public void onLoaded() {
                if (loadCallback != null)
                    loadCallback.onLoaded(adInfo.getName());
            }

            @Override
            public void onError(int code) {
                // The ad's code is passed on inside the message text; for example, code 3 gives
                // "InnerSingleExitAdapter failed with code: 3".
                if (loadCallback != null)
                    loadCallback.onError(adInfo.getName(), "InnerSingleExitAdapter failed with code: " + code);
            }

            @Override
            public void onDisplayed() {
                if (listener != null)
                    listener.onDisplayed();
            }

            @Override
            public void onClosed() {
                if (listener != null)
                    listener.onClosed();
            }

            @Override
            public void onClicked() {
                if (listener != null)
                    listener.onClicked();
            }

            @Override
            public void onClickMore() {
                if (listener != null)
                    listener.onClickMore();
            }

            @Override
            public void onExit() {
                if (listener != null)
                    listener.onExit();
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
            }
        });
        // Results come back through the callback set just above.
        singleAd.load();
    }

    @Override
    public void show() {
        // Nothing opens, and no event fires, when the ad is not ready.
        if (isReady())
            singleAd.show(getRequestId());
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
