/*
 * Wraps an InnerListExitAd as an exit ad adapter, and getInstance shares one adapter across the
 * process. load builds the ad from adInfo on first use, attaches a callback that relays load
 * results to the caller's LoadCallback and screen events to the inherited listener, and then
 * starts the ad's load. show opens the ad only when it reports ready. InnerListExitAd.show loads
 * again right after opening its screen, so that preload reports through the same callback and
 * reaches the LoadCallback of the latest load call.
 */
package com.up.ads.adapter.exit.adapters;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.adapter.exit.inner.list.InnerListExitAd;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

public class InnerListExitAdapter extends ExitAdapter {
    InnerListExitAd listAd;
    /**
     * volatile together with the two null checks in getInstance lets threads see only a fully
     * built instance and creates at most one.
     */
    private static volatile InnerListExitAdapter instance;

    public static InnerListExitAdapter getInstance() {
        if (instance == null) {
            synchronized (InnerListExitAdapter.class) {
                if (instance == null)
                    instance = new InnerListExitAdapter();
            }
        }
        return instance;
    }

    @Override
    public String getType() {
        return AdPlatform.EXIT_INNER_LIST.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return listAd != null && listAd.isReady();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        // Without adInfo nothing is loaded and the callback is never told.
        if (adInfo == null) {
            Logger.warn("InnerListExitAdapter mAffInfo == null");
            return;
        }
        // An ad that is already loaded is kept and reported loaded again, which renews its age
        // (LoadManager asks again once the aff_ttl has passed).
        if (listAd != null && isReady()) {
            if (loadCallback != null)
                loadCallback.onLoaded(adInfo.getName());
            return;
        }
        // Count, JSON, placement and showMore are copied only when the ad is first made; later
        // loads keep these values even if adInfo changes.
        if (listAd == null) {
            listAd = new InnerListExitAd(UPAdsSdk.getContext());
            listAd.setCount(adInfo.listNumber);
            listAd.setAffJson(adInfo.rawJson);
            listAd.setPlacement(adInfo.positionName);
            listAd.setShowMore(adInfo.showMore);
        }
        // The callback is replaced on each load, so results go to the most recent LoadCallback.
        listAd.setListener(new InnerExitCallback() {
            @Override
            public void onLoaded() {
                if (loadCallback != null)
                    loadCallback.onLoaded(adInfo.getName());
            }

            @Override
            public void onError(int code) {
                if (loadCallback != null)
                    loadCallback.onError(adInfo.getName(), "InnerListExitAdapter failed with code: " + code);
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
        listAd.load();
    }

    @Override
    public void show() {
        // When the ad is not ready the call does nothing and no listener event fires.
        if (isReady())
            listAd.show(getRequestId());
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
