/*
 * Loads a myTarget banner or rectangle whose slot ID is parsed from affKey. loadAd checks the
 * configuration, applies the user's privacy consent, builds a fresh MyTargetView for the ad type,
 * attaches viewListener and starts the load. viewListener starts the view and reports success,
 * reports no-fill as an error and forwards clicks. getView hands out the current view and destroy
 * releases it.
 */
package com.up.ads.adapter.banner.platforms;

import android.text.TextUtils;
import android.view.View;

import com.my.target.ads.MyTargetView;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

/**
 * Banner and rectangle adapter for the VK/myTarget SDK; affKey must hold the numeric slot ID.
 */
public class VkBannerAdapter extends BannerAdapter {
    /**
     * Replaced on each loadAd; it is null before the first load and after destroy.
     */
    private MyTargetView myTargetView;

    private BannerLoadCallback loadCallback;

    @Override
    public String getPlatformName() {
        return AdPlatform.VK.getPlatformName();
    }

    @Override
    public void loadAd(BannerLoadCallback callback) {
        if (null == mAffInfo) {
            Logger.w("VkBannerAdapter mAffInfo == null");
            return;
        }

        // These early returns, like the null check above, never call the callback, unlike the
        // non-numeric case below.
        if (TextUtils.isEmpty(mAffInfo.affKey) || mAffInfo.affKey.equals("0")) {
            Logger.w("VkBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        this.loadCallback = callback;

        int slotId = 0;
        // A non-numeric affKey is a configuration error, reported to the callback.
        try {
            slotId = Integer.parseInt(mAffInfo.affKey);
        } catch (Throwable t) {
            Logger.w("VkBannerAdapter 配置有错，请检查配置参数");
            if (loadCallback != null) {
                loadCallback.onError("VkBannerAdapter slot id is not a number: " + mAffInfo.affKey);
            }
            return;
        }

        // Consent is read from the privacy state on every load, so a change applies to the next
        // request.
        MyTargetPrivacy.setUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext()));

        // The second init argument selects the format: 1 for RECTANGLE and 0 for BANNER. Any other
        // mAdType leaves myTargetView unset (or holding an earlier view), so it must be BANNER or
        // RECTANGLE.
        if (mAdType == AdType.RECTANGLE) {
            myTargetView = new MyTargetView(UPAdsSdk.getContext());
            myTargetView.init(slotId, 1);
        } else if (mAdType == AdType.BANNER) {
            myTargetView = new MyTargetView(UPAdsSdk.getContext());
            myTargetView.init(slotId, 0);
        }

        // The listener is attached before load so the view's result reaches this adapter.
        myTargetView.setListener(viewListener);
        markRequested();
        myTargetView.load();
    }


    @Override
    public View getView() {
        return myTargetView;
    }

    @Override
    public void destroy() {
        loading = false;
        if (myTargetView != null) {
            // The view is destroyed before the field is cleared, so getView returns null
            // afterwards.
            myTargetView.destroy();
            myTargetView = null;
        }
    }

    MyTargetView.MyTargetViewListener viewListener = new MyTargetView.MyTargetViewListener() {
        @Override
        public void onLoad(MyTargetView myTargetView) {
            // This parameter shadows the field and is the view that loaded. It is started before
            // the loaded time is recorded and the callback runs.
            myTargetView.start();
            loadedTime = System.currentTimeMillis();
            loading = false;
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onNoAd(String reason, MyTargetView view) {
            loading = false;
            if (loadCallback != null) {
                loadCallback.onError("VkBannerAdapter failed with message: " + reason);
            }
        }

        @Override
        public void onClick(MyTargetView myTargetView) {
            if (listener != null) {
                listener.onClicked();
            }
        }
    };
}
