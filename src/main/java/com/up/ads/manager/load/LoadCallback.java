/*
 * Callback for an ad load: it hands back the ad on success, on error together with a message, or
 * with a bid amount.
 */
package com.up.ads.manager.load;

public interface LoadCallback<T> {
    void onLoaded(T ad);

    void onError(T ad, String error);

    void onBidded(T ad, double amount);
}
