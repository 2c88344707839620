// Stand-in for the Vungle SDK's InitCallback (com.vungle.warren), for building and running without the real SDK.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
