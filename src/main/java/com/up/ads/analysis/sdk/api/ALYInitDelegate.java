package com.up.ads.analysis.sdk.api;

/**
 * Work an app hands to AnalysisController.init: run in the background while it starts, and again
 * after the user id is known.
 */
public interface ALYInitDelegate {

    void doBackgroundOnInting(String referrer, String userId);

    boolean isApkPromotion();

    void doSomethingAfterInit();
}
