// Stand-in for the Facebook Audience Network bidding kit's FBAdBidRequest (com.facebook.bidding), for building and running without the real kit.
package com.facebook.bidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class FBAdBidRequest {

    private static final double STAND_IN_PRICE = 1.0;

    private final String appId;
    private final String placementId;
    private final FBAdBidFormat format;
    private String platformId;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.appId = appId;
        this.placementId = placementId;
        this.format = format;
    }

    public FBAdBidRequest withPlatformId(String platformId) {
        this.platformId = platformId;
        return this;
    }

    /**
     * No auction runs and the platform id is ignored: a valid request always wins at the fixed
     * price 1.0, with a payload built locally from the format and placement id.
     */
    public void getFBBid(BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId)) {
                callback.handleBidResponse(new FBAdBidResponse(true, STAND_IN_PRICE, placementId, "bid:" + format + ":" + placementId));
            } else {
                callback.handleBidResponse(new FBAdBidResponse(false, 0, placementId, null));
            }
        });
    }

    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }
}
