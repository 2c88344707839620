// Stand-in for the Facebook Audience Network bidding kit's FBAdBidResponse (com.facebook.bidding), for building and running without the real kit.
package com.facebook.bidding;

public class FBAdBidResponse {

    private final boolean success;
    private final double price;
    private final String placementId;
    private final String payload;

    FBAdBidResponse(boolean success, double price, String placementId, String payload) {
        this.success = success;
        this.price = price;
        this.placementId = placementId;
        this.payload = payload;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getPrice() {
        return price;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Does nothing here; the real kit reports the result.
     */
    public void notifyWin() {
    }

    public void notifyLoss() {
    }
}
