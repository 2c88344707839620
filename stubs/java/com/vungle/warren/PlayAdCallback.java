// Stand-in for the Vungle SDK's PlayAdCallback (com.vungle.warren), for building and running without the real SDK.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, Throwable throwable);
}
