/*
 * Loads and shows Facebook Audience Network rewarded videos, either straight from the placement
 * key or through a header bid. load validates the key, takes the app id from its prefix, and
 * requests a bid when the bidding classes are present and bidding is enabled for the ad or in
 * OnlineConfig; otherwise it loads directly. A successful bid either waits for the mediation
 * layer's verdict in setCheckFlag (when enableBiddingLogic is on) or goes to the server auction in
 * callAuction, and a win loads the ad from the bid payload. Bid errors, no-bids and auction
 * request failures fall back to a plain load. adListener reports load results to loadCallback and
 * display events to baseListener.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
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

public class FacebookRewardVideoAdapter extends BaseRewardAdapter {
    private RewardedVideoAd rewardedVideoAd;
    private LoadCallback loadCallback;
    private Context context;
    /**
     * True from the moment a bid is kept for mediation until setCheckFlag; load returns early
     * while it is set.
     */
    private boolean bidded;
    /**
     * The bid kept for setCheckFlag; it is cleared at the start of each bid request.
     */
    private FBAdBidResponse bidResponse;
    private String appId;
    private String affKey;
    /**
     * Once set, the override of generateRequestId keeps the auction's request id from being
     * replaced, until the next load.
     */
    private boolean auctionStarted; //竞价是否已经开始
    /**
     * Shared by the direct and the bid-payload load paths.
     */
    RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // Every SDK error, whether it comes during loading or later, is reported as a load
            // error.
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "FacebookRewardAdapter failed with message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            markLoadEnd();
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // An impression being logged counts as the ad opening.
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        // Completion is not forwarded, so this adapter never sends a reward event.
        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoClosed() {
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

    };

    private FacebookRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a separate adapter with its own ad object and bid state.
     */
    public static FacebookRewardVideoAdapter create(Context context) {
        return new FacebookRewardVideoAdapter(context);
    }

    private void loadAd() {
        // Anything thrown while building or starting the ad becomes loadCallback.onError.
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {

                    markLoadStart();
                    // Each load replaces rewardedVideoAd with a new object, which is what isReady
                    // and show then use.
                    rewardedVideoAd = new RewardedVideoAd(context, adInfo.affKey);
                    rewardedVideoAd.setAdListener(adListener);
                    rewardedVideoAd.loadAd();
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getKey(), "FacebookRewardAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    private void requestBid() {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("FacebookRewardAdapter bid start ... " + adInfo.affKey);
                    FBAdBidRequest fbAdBidRequest =
                            new FBAdBidRequest(UPAdsSdk.getContext(), appId, affKey, FBAdBidFormat.REWARDED_VIDEO).withPlatformId(appId);
                    // Cleared first so that setCheckFlag cannot act on a bid from an earlier
                    // round.
                    bidResponse = null;
                    fbAdBidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(FBAdBidResponse fbAdBidResponse) {
                            Logger.debug("FacebookRewardAdapter " + adInfo.affKey + " bid return " + String.valueOf(fbAdBidResponse.isSuccess()));
                            // When the callback has triggered, use the response object to handle a success/no-bid
                            if (fbAdBidResponse != null && fbAdBidResponse.isSuccess()) {
                                // The bid request succeeded
                                if (OnlineConfig.getInstance().enableBiddingLogic) {
                                    // With enableBiddingLogic on, only the price goes upward
                                    // through onBidded; the ad loads later, when
                                    // setCheckFlag(true) arrives.
                                    bidResponse = fbAdBidResponse;
                                    bidded = true;
                                    loadCallback.onBidded(adInfo.getKey(), fbAdBidResponse.getPrice());
                                } else {
                                    // Otherwise the price goes to the server auction, which
                                    // decides whether to load.
                                    callAuction(fbAdBidResponse);
                                }
                            } else {
                                // The bid request did not succeed, so load the ad without a bid
                                loadAd();
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    // Any exception while building or sending the bid request falls back to a
                    // direct load.
                    loadAd();
                }
            }
        });

    }

    /**
     * 上报竞价价格，竞价成功时用竞价结果加载广告
     *
     * @param fbAdBidResponse 竞价结果
     */
    public void callAuction(FBAdBidResponse fbAdBidResponse) {
        try {
            double price = fbAdBidResponse.getPrice();
            // The base method is called directly to skip this class's override, so a new id is
            // made even if auctionStarted is still set.
            super.generateRequestId();
            auctionStarted = true;
            // For a price of 1.25 the posted body is {"d":[{"req_id":<request id>,"f":1.25}]}.
            JSONArray data = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("req_id", getRequestId());
            obj.put("f", price);
            data.put(obj);
            JSONObject postData = new JSONObject();
            postData.put("d", data);
            AdRequestSender.callAuction(UPAdsSdk.getContext(), postData.toString(), "f", URLEncoder.encode(adInfo.affKey, "UTF-8"), new Callback() {

                public void handleResult(String result) {
                    Logger.debug("FacebookRewardAdapter bid callauction return " + result);
                    // Only the exact string "win" loads the ad. Any other result notifies Facebook
                    // of a loss and loads nothing, so loadCallback gets no call.
                    if (result.equals("win")) {
                        loadWithBid(fbAdBidResponse);
                        fbAdBidResponse.notifyWin();
                    } else {
                        fbAdBidResponse.notifyLoss();
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    handleResult((String) o);
                }

                @Override
                public void onFailed(Exception e) {
                    // A failed auction request falls back to a direct load, and Facebook is told
                    // neither a win nor a loss.
                    Logger.debug("FacebookRewardAdapter bid callauction failed ");
                    loadAd();
                }
            });
        } catch (Throwable throwable) {
            loadAd();
        }

    }

    @Override
    public void setCheckFlag(boolean checkFlag) {
        // Cleared first so load can run again whatever the verdict. true loads from the kept bid
        // and notifies a win, false only notifies a loss.
        bidded = false;
        if (bidResponse != null) {
            if (checkFlag) {
                loadWithBid(bidResponse);
                bidResponse.notifyWin();
            } else {
                bidResponse.notifyLoss();
            }
        } else {
            Logger.warn("FacebookRewardAdapter mBidResponse==null");
        }
    }

    public void loadWithBid(final FBAdBidResponse bidResponse) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    markLoadStart();
                    // The placement id comes from the bid response, and the context from
                    // UPAdsSdk.getContext() rather than the stored context.
                    rewardedVideoAd = new RewardedVideoAd(UPAdsSdk.getContext(), bidResponse.getPlacementId());
                    rewardedVideoAd.setAdListener(adListener);
                    rewardedVideoAd.loadAdFromBid(bidResponse.getPayload());
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getKey(), "FacebookRewardAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (rewardedVideoAd != null) {
            // The listener is detached before destroy so no later callback reaches loadCallback or
            // baseListener.
            rewardedVideoAd.setAdListener(null);
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public Object getExtra() {
        return rewardedVideoAd;
    }

    @Override
    public boolean isCacheOnly() {
        // True whenever an ad object exists, whether or not it has finished loading.
        return getExtra() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd != null
            && rewardedVideoAd.isAdLoaded()
            && AdConfigChecker.checkFacebook();
    }

    @Override
    public void generateRequestId() {
        if (auctionStarted) {
            return;
        } else {
            super.generateRequestId();
        }

    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (adInfo == null) {
            Logger.warn("FacebookRewardAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.affKey)) {
            Logger.warn("FacebookRewardAdapter 配置有错，请检查配置参数");
            return;
        }
        if (bidded) {
            Logger.warn("FacebookRewardAdapter 在等待bidding结果");
            return;
        }
        this.loadCallback = loadCallback;
        // Reset on every load so the next auction call can set a fresh request id.
        auctionStarted = false;
        affKey = adInfo.affKey;
        if (!TextUtils.isEmpty(affKey))
            appId = affKey.substring(0, affKey.indexOf("_"));
        Logger.debug("FacebookRewardAdapter mAppId is " + appId + " mAffKey is " + affKey);
        // If the bidding classes are not on the classpath, load goes straight to a direct load.
        if (Helper.hasClass("com.facebook.bidding.FBAdBidRequest")) {
            if (adInfo.openIb || OnlineConfig.getInstance().enableBiddingLogic) {
                requestBid();
            } else {
                loadAd();
            }
        } else {
            loadAd();
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void show() {
        // When not ready, show does nothing and no listener event fires.
        if (isReady()) {
            rewardedVideoAd.show();
        }
    }
}
