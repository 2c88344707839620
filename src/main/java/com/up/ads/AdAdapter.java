package com.up.ads;

import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.load.LoadCallback;

/**
 * The contract of every network adapter: load, readiness, show and teardown. The hooks with bodies
 * are optional.
 */
public interface AdAdapter {

    //平台名称
    String getType();

    AdType getAdType();

    boolean isReady();

    void load(LoadCallback loadCallback);

    void show();

    void destroy();

    void recycleForPreload();

    void restoreForPreload();

    /**
     * The network's loaded ad object, where the adapter exposes one.
     */
    default Object getAd() {
        return null;
    }

    /**
     * Both default to false, so an adapter reports an ad or preload support only by overriding
     * them.
     */
    default boolean hasAd() {
        return false;
    }

    default boolean supportsPreload() {
        return false;
    }
}
