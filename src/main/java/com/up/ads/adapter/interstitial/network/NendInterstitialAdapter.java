/*
 * Loads and shows a Nend full-board ad as an interstitial on the creating Activity. create returns
 * null for a non-Activity context. load checks apiKey and spotId, then starts a new loader; on
 * success the returned board is stored, its listener is attached, and the success goes to the
 * callback passed in. isReady depends only on a stored board and the config check. destroy
 * detaches the listener and drops the board.
 */
package com.up.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

/**
 * Interstitial  适配器
 */
public class NendInterstitialAdapter extends InterstitialBaseAdapter {

    private Activity activity;
    /**
     * Replaced on every load; it is held only while the request is running.
     */
    private NendAdFullBoardLoader boardLoader;
    /**
     * Set only by a successful load; its presence is what makes isReady true.
     */
    private NendAdFullBoard fullBoard;

    /**
     * Sends show, dismiss and click events to baseListener when one is set.
     */
    NendAdFullBoard.FullBoardAdListener fullBoardListener = new NendAdFullBoard.FullBoardAdListener() {
        @Override
        public void onShowAd(NendAdFullBoard nendAdFullBoard) {
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onDismissAd(NendAdFullBoard nendAdFullBoard) {
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onClickAd(NendAdFullBoard nendAdFullBoard) {
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }
    };

    private NendInterstitialAdapter(Context context) {
        // Only reached through create, which has already rejected contexts that are not an
        // Activity.
        this.activity = (Activity) context;
    }

    public static NendInterstitialAdapter create(Context context) {
        if (context instanceof Activity == false) {
            Logger.error("NendInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }

        return new NendInterstitialAdapter(context);
    }

    @Override
    public void recycleForPreload(){
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public String getType() {
        return AdPlatform.NEND.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return fullBoard != null && AdConfigChecker.canShowNend();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        if (adInfo == null) {
            Logger.warn("NendInterstitialAdapter mAffInfo == null");
            return;
        }
        // A spotId of 0 counts as missing config, just like an empty apiKey; in both cases load
        // returns without a callback.
        if (TextUtils.isEmpty(adInfo.apiKey) || adInfo.spotId == 0) {
            Logger.warn("NendInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        // Loads with the application context from UPAdsSdk; the Activity is used only to show.
        boardLoader = new NendAdFullBoardLoader(UPAdsSdk.getContext(), adInfo.spotId, adInfo.apiKey);
        boardLoader.loadAd(new NendAdFullBoardLoader.Callback(){
            @Override
            public void onSuccess(NendAdFullBoard nendAdFullBoard) {
                // The listener is attached to the new board before the load is reported, so events
                // after a show reach baseListener.
                fullBoard = nendAdFullBoard;
                fullBoard.setAdListener(fullBoardListener);
                if (loadCallback != null) {
                    loadCallback.onLoaded(adInfo.getAdKey());
                }
            }

            @Override
            public void onFailure(NendAdFullBoardLoader.FullBoardAdError error) {
                if (loadCallback != null) {
                    // The error is put into the message through its toString form.
                    loadCallback.onError(adInfo.getAdKey(), "NendInterstitialAdapter failed with code: " + error.toString());
                }
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            // Shown on the Activity given at creation.
            fullBoard.show(activity);
        }
    }

    @Override
    public void destroy() {
        if (fullBoard != null) {
            // Only the listener and the reference are dropped, and after this isReady is false.
            fullBoard.setAdListener(null);
            fullBoard = null;
        }
    }
}
