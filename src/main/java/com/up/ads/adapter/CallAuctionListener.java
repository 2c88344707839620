package com.up.ads.adapter;

/**
 * Outcome of the ad check for one request id of an adapter.
 */
public interface CallAuctionListener {
    /**
     * Both answers carry the request id, so a caller can match each answer to its request.
     */
    void onSuccess(String requestId, AdBaseAdapter adapter);

    void onFail(String requestId, AdBaseAdapter adapter);
}
