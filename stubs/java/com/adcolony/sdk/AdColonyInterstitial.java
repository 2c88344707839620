// Stand-in for the AdColony SDK's AdColonyInterstitial class (com.adcolony.sdk), for building and running without the real SDK.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * This stub shows nothing: it just posts onOpened then onClosed, unlike the real SDK.
     */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        AdColony.post(() -> {
            if (listener != null) {
                listener.onOpened(this);
            }
            if (listener != null) {
                listener.onClosed(this);
            }
        });
        return true;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
