// Stand-in for the Vungle SDK's LoadAdCallback (com.vungle.warren), for building and running without the real SDK.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
