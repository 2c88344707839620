/*
 * Runs a myTarget InterstitialAd as a reward video under BaseRewardAdapter. load reads a numeric
 * slot id from adInfo.appKey, passes the stored privacy consent to myTarget and creates a new
 * InterstitialAd wired to the shared adListener before loading it. That listener sets or clears
 * the loaded flag, reports load results to loadCallback and forwards click, display and dismiss to
 * baseListener. isReady also needs AdConfigChecker.isVkAvailable, and show plays only when ready.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

public class VkRewardVideoAdapter extends BaseRewardAdapter {

    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * True from onLoad until no-ad, display, dismiss or the next load.
     */
    private boolean loaded = false;
    private LoadCallback loadCallback;

    private VkRewardVideoAdapter(Context context){
        this.context = context;
    }

    /**
     * Any Context is accepted here, with no Activity check.
     */
    public static VkRewardVideoAdapter create(Context context) {
        return new VkRewardVideoAdapter(context);
    }

    @Override
    public void destroy() {

        if (interstitialAd != null){
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.VK.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return  (interstitialAd != null && loaded && AdConfigChecker.isVkAvailable());
    }

    @Override
    public void load(LoadCallback callback) {

        if (adInfo == null){
            Logger.warn("VkRewardVideoAdapter mAffInfo == null");
            return;
        }

        // Only appKey is checked because it carries the slot id; an empty value returns without
        // calling the callback.
        if (TextUtils.isEmpty(adInfo.appKey)) {
            Logger.warn("VkRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;
        int slotId = 0;

        // An unparsable slot id falls back to 0
        try{
            // For example "12345" gives slot 12345, while "abc" throws and leaves slot 0.
            slotId = Integer.parseInt(adInfo.appKey);
        } catch (Throwable ignoreE){

        }

        // Consent is set before the ad is created so this request carries the current privacy
        // choice.
        MyTargetPrivacy.setUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
        interstitialAd = new InterstitialAd(slotId, context);
        interstitialAd.setListener(adListener);
        // Cleared before loading so isReady is false until the new ad's onLoad.
        loaded = false;
        super.markLoadStart();
        interstitialAd.load();
    }

    @Override
    public void show() {
        if (isReady()){
            interstitialAd.show();
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * A single listener that reads adInfo and loadCallback when each event arrives, so it reports
     * for the most recent load.
     */
    InterstitialAd.InterstitialAdListener adListener = new InterstitialAd.InterstitialAdListener() {
        public void onLoad(InterstitialAd interstitialAd) {
            VkRewardVideoAdapter.super.markLoadEnd();
            loaded = true;

            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getId());
            }
        }

        public void onNoAd(String errorMsg, InterstitialAd interstitialAd) {
            loaded = false;

            if (loadCallback != null) {
                loadCallback.onError(adInfo.getId(), "VkRewardVideoAdapter failed with message: " + errorMsg);
            }
        }

        public void onClick(InterstitialAd interstitialAd) {

            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }

        public void onDisplay(InterstitialAd interstitialAd) {
            // Clearing loaded on display makes isReady false right after show.
            loaded = false;

            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        public void onDismiss(InterstitialAd interstitialAd) {
            loaded = false;

            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        public void onVideoCompleted(InterstitialAd interstitialAd) {

        }
    };
}
