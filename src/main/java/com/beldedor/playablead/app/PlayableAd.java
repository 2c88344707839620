package com.beldedor.playablead.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.loader.PlayableAdLoader;

/**
 * What the playable ad objects share: one PlayableAdLoader session for the app key, whose events
 * come back through AdManager to onEvent on the main thread.
 */
abstract class PlayableAd {

    // adType of the sessions
    static final int INTERSTITIAL = 1;
    static final int REWARD = 2;

    /**
     * Object's toString, class name and hash, keys this object's session in AdManager and the
     * loader. As a field initialiser it is set before the constructor body uses it.
     */
    final String userId = toString();
    private final int adType;
    final PlayableAdLoader loader;

    private final Handler.Callback receiver = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle event = msg.getData();
            // An event without an action gets an empty action, which matches no case in onEvent.
            onEvent(event.getString("eventAction", ""), event);
            return true;
        }
    };

    /**
     * The order is: the context first, then the receiver bound, then the loader made.
     */
    PlayableAd(Context context, String appKey, boolean isIpForeign, int adType) {
        AppContext.init(context);
        this.adType = adType;
        AdManager.getInstance().bind(userId, receiver, isIpForeign);
        loader = new PlayableAdLoader(appKey, userId, adType);
    }

    public void load() {
        loader.load(userId, adType, true);
    }

    public boolean isReady() {
        return loader.isReady(userId);
    }

    public void show() {
        // Does nothing, without any callback, when the ad is not ready.
        if (isReady()) {
            loader.onShown(userId, adType);
        }
    }

    public void destroy() {
        // The loader stops before the receiver is unbound.
        loader.stop();
        AdManager.getInstance().unbind(userId);
    }

    // action: "com.beldedor.playablead." + loaded, loadFailed, displayed, clicked, closed, reward, noReward
    abstract void onEvent(String action, Bundle event);
}
