/*
 * Loads and shows a Facebook Audience Network interstitial, either directly by placement key or
 * through a bid. load checks the config, takes the app id from the key, and picks the bid path
 * only when the bidding class exists at runtime and bidding is switched on; otherwise it loads
 * directly. A failed bid falls back to a direct load. A good bid is either held for the caller to
 * decide on through onBidded and setCheckFlag, or sent to the auction service by runAuction. Both
 * load paths attach the shared adListener, which sends load results to loadCallback and display
 * events to baseListener.
 */
package com.up.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.request.AdRequestSender;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interstitial  适配器
 */
public class FacebookInterstitialAdapter extends InterstitialBaseAdapter {
    /**
     * Replaced by each accepted load; the SDK listener, the bid fallbacks and an auction loss all
     * report through it.
     */
    private LoadCallback loadCallback;
    /**
     * True from onBidded until setCheckFlag; while it is set, load returns at once, so a pending
     * bid cannot be overwritten by a new request.
     */
    private boolean bidded;
    /**
     * Set by runAuction after it makes a request id. Nothing here clears it, so from then on the
     * overridden generateRequestId keeps that id.
     */
    private boolean auctionStarted;

    /**
     * Prefix of affKey before its first underscore, set in load; for example "123_456" gives
     * "123".
     */
    private String appId;
    private String affKey;

    private InterstitialAd interstitialAd;
    /**
     * Bid held between onBidded and setCheckFlag; cleared at the start of each bid request.
     */
    private FBAdBidResponse bidResponse;

    private FacebookInterstitialAdapter(Context context) {
    }

    public static FacebookInterstitialAdapter create(Context context) {
        return new FacebookInterstitialAdapter(context);
    }

    /**
     * Builds a new InterstitialAd from affKey on the work thread and stores it in interstitialAd;
     * any Throwable thrown while building or loading becomes a load error on loadCallback.
     */
    private void loadAdDirectly() {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), adInfo.affKey);
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd();
                } catch (final Throwable t) {
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getAdKey(), "FacebookInterstitialAdapter failed with throwable: " + t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Runs on the worker pool. The bid request uses appId as both the app id and the platform id,
     * with the full affKey as the placement.
     */
    private void requestBid() {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info("FacebookInterstitialAdapter bid start ... " + adInfo.affKey);
                    FBAdBidRequest bidRequest = new FBAdBidRequest(
                            UPAdsSdk.getContext(),
                            appId,
                            affKey,
                            FBAdBidFormat.INTERSTITIAL).withPlatformId(appId);

                    // Cleared first so that a later setCheckFlag cannot act on a response left
                    // over from an earlier round.
                    bidResponse = null;
                    bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(FBAdBidResponse response) {
                            Logger.info("FacebookInterstitialAdapter " + adInfo.affKey + " bid return " + (response != null && response.isSuccess()));
                            // A null or unsuccessful bid still yields an ad attempt through the
                            // plain placement load.
                            if (response == null || !response.isSuccess()) {
                                loadAdDirectly();
                            } else {
                                // With bidding logic on, the price goes to the caller, which
                                // answers later through setCheckFlag; with it off, the bid goes
                                // straight to the auction service.
                                if (OnlineConfig.getInstance().enableBiddingLogic) {
                                    bidResponse = response;
                                    bidded = true;
                                    loadCallback.onBidded(adInfo.getAdKey(), response.getPrice());
                                } else {
                                    runAuction(response);
                                }
                            }
                        }
                    });
                } catch (Throwable t) {
                    // Any failure while building or sending the bid request also falls back to a
                    // direct load.
                    loadAdDirectly();
                }
            }
        });
    }

    /**
     * Sends the bid price to the auction service; only the exact reply "win" loads from the bid,
     * any other reply reports a loss to Facebook and a load error to the caller, and a transport
     * failure falls back to a direct load.
     */
    public void runAuction(final FBAdBidResponse response) {
        try {
            final double bidPrice = response.getPrice();

            // Calls the superclass directly because this class's override skips generation once
            // auctionStarted is true; the flag is set only afterwards, so this call still makes a
            // fresh id.
            super.generateRequestId();
            auctionStarted = true;
            // Request body has the shape {"d":[{"req_id":id,"fi":price}]}; a bid of 1.5 gives
            // {"d":[{"req_id":"<request id>","fi":1.5}]}.
            JSONArray bidArray = new JSONArray();
            JSONObject bidItem = new JSONObject();
            bidItem.put("req_id", getRequestId());
            bidItem.put("fi", bidPrice);
            bidArray.put(bidItem);
            JSONObject multipleBidJson = new JSONObject();
            multipleBidJson.put("d", bidArray);
            AdRequestSender.callAuction(
                    UPAdsSdk.getContext(),
                    multipleBidJson.toString(),
                    "f",
                    URLEncoder.encode(adInfo.affKey, "UTF-8"),
                    new Callback<String>() {
                        @Override
                        public void onSuccess(String res) {
                            Logger.info("FacebookInterstitialAdapter bid callauction return " + res);
                            // The ad is loaded from the bid payload first, and only then is
                            // Facebook told of the win.
                            if (res.equals("win")) {
                                loadFromBid(response);
                                response.notifyWin();
                            } else {
                                response.notifyLoss();
                                if (loadCallback != null) {
                                    loadCallback.onError(adInfo.getAdKey(), "FacebookInterstitialAdapter lost the auction: " + res);
                                }
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            Logger.info("FacebookInterstitialAdapter bid callauction failed ");
                            // A transport failure loads directly by affKey instead of using the
                            // bid.
                            loadAdDirectly();
                        }
                    }
            );
        } catch (Throwable t) {
            // JSON or URL-encoding errors also fall back to a direct load.
            loadAdDirectly();
        }
    }

    @Override
    public void setCheckFlag(boolean isReady) {
        // Receives the caller's decision on a held bid. Clearing bidded first lets load run again;
        // true loads the payload and reports a win, false reports a loss. Without a held response
        // it only logs.
        bidded = false;
        if (bidResponse != null) {
            if (isReady) {
                loadFromBid(bidResponse);
                bidResponse.notifyWin();
            } else {
                bidResponse.notifyLoss();
            }
        } else {
            Logger.warn("FacebookRewardAdapter mBidResponse==null");
        }
    }

    public void loadFromBid(final FBAdBidResponse response) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the placement id and payload carried by the bid response, not affKey.
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), response.getPlacementId());
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAdFromBid(response.getPayload());
                } catch (final Throwable t) {
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getAdKey(), "FacebookInterstitialAdapter failed with throwable: " + t.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void generateRequestId() {
        // After an auction has run, the id sent with the bid is kept instead of being replaced.
        if (!auctionStarted) {
            super.generateRequestId();
        }
    }


    @Override
    public Object getExtra() {
        // The SDK ad object, or null before any load or after destroy; isCacheOnly is true
        // whenever one exists, even if it has not finished loading.
        return interstitialAd;
    }

    @Override
    public void recycleForPreload(){
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public boolean isCacheOnly() {
        return getExtra() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Needs an ad object whose load finished and a config check that allows Facebook to show.
        return interstitialAd != null && interstitialAd.isAdLoaded() && AdConfigChecker.canShowFacebook();
    }

    @Override
    public void load(LoadCallback callback) {
        // These guards return without calling the callback, so the caller gets no result for a
        // rejected load.
        if (adInfo == null) {
            Logger.warn("FacebookInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.affKey)) {
            Logger.warn("FacebookInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        if (bidded) {
            Logger.warn("FacebookInterstitialAdapter 在等待bidding结果");
            return;
        }
        loadCallback = callback;

        affKey = adInfo.affKey;
        if (!TextUtils.isEmpty(affKey)) {
            // indexOf finds the first underscore, so only the part before it becomes appId.
            appId = affKey.substring(0, affKey.indexOf("_"));
        }
        Logger.info("FacebookInterstitialAdapter mAppId is " + appId + " mAffKey is " + affKey);
        // Bidding needs the bid class on the classpath, plus either the per-ad flag or the online
        // bidding switch.
        if (Helper.hasClass("com.facebook.bidding.FBAdBidRequest") && (adInfo.openIb || OnlineConfig.getInstance().enableBiddingLogic)) {
            requestBid();
        } else {
            loadAdDirectly();
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // Detaching the listener before destroy stops late SDK callbacks from reaching
            // loadCallback or baseListener; nulling the field makes isReady and getExtra report no
            // ad.
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }


    /**
     * Shared by both load paths. Load outcomes go to loadCallback, display events to baseListener,
     * and impressions are ignored.
     */
    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getAdKey(), "FacebookInterstitialAdapter failed with message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be played
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getAdKey());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }
    };
}
