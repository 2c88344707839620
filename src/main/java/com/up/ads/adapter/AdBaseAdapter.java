/*
 * Base for ad-network adapters. It holds an adapter's config, weight, load time and listeners. It
 * can also upload a check of a loaded ad object through OnlineConfig.notifyAdSdkCheck and then
 * tell each registered CallAuctionListener the outcome, keyed by request id. A static map shared
 * by every adapter instance records the request ids whose upload succeeded. Because of it, a
 * repeat launchAdCheck for the same id reports success at once and uploads nothing. isValid judges
 * a loaded ad by its load time, adInfo.ttl and isReady.
 */
package com.up.ads.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.AdAdapter;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.settings.aws;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.ads.tool.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdBaseAdapter implements AdAdapter {

    protected BaseAdListener baseListener;
    protected long loadTime;
    protected int weight;

    protected AdConfig2 adInfo;
    protected ArrayList<CallAuctionListener> auctionListeners = new ArrayList<>();
    private String requestId;
    /**
     * Shared by all adapter instances and threads. Only the keys matter: they are request ids
     * taken from upload file names, and every value is an empty string.
     */
    private static Map<String , String> succeededRequests = new ConcurrentHashMap<>();

    public Object getExtra() {
        // Returns whatever the subclass's getAd gives, so it can be null when no ad is held.
        return getAd();
    }

    public AdConfig2 getAdInfo() {
        return adInfo;
    }

    public boolean isCacheOnly() {
        // Delegates to hasAd, so the answer follows the subclass's cache state.
        return hasAd();
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setBaseListener(BaseAdListener baseListener) {
        this.baseListener = baseListener;
    }

    /**
     * A listener already in the list (by equals) is skipped, so it is notified once per outcome.
     */
    public void addAuctionListener(CallAuctionListener listener) {
        if (!auctionListeners.contains(listener)) {
            auctionListeners.add(listener);
        }
    }

    public void setAdInfo(AdConfig2 adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * All work runs on a worker-pool thread and the caller returns at once. Any Throwable is
     * swallowed, so a failure before the upload notifies no listener.
     */
    public void launchAdCheck(final Object adObject) {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    final OnlineConfig config = OnlineConfig.getInstance();
                    final Context context = UPAdsSdk.getContext();
                    boolean shouldUpload = false;
                    // Only interstitials with enableCallAuctionS3Inter and rewarded videos with
                    // enableCallAuctionS3 qualify. Every other ad type leaves shouldUpload false
                    // and returns below.
                    if (getAdType().equals(AdType.INTERSTITIAL) && config.enableCallAuctionS3Inter ||
                            (getAdType().equals(AdType.REWARDVIDEO) && config.enableCallAuctionS3)) {
                        shouldUpload = true;
                    }

                    if (context == null || config == null || !shouldUpload || !aws.isValid()) {
                        return;
                    }

                    Logger.e(getAdType() + " " + getType() + " launchAdCheckEvent is called ");

                    // The id is created lazily and then kept. Repeated checks on one adapter share
                    // it until generateRequestId runs again.
                    if (TextUtils.isEmpty(getRequestId())) {
                        generateRequestId();
                    }

                    // An id already uploaded is reported as success to the current listeners, with
                    // no second upload.
                    if (succeededRequests.containsKey(getRequestId())) {
                        for (CallAuctionListener listener : auctionListeners) {
                            if (listener != null) {
                                listener.onSuccess(getRequestId(), AdBaseAdapter.this);
                            }
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(AnalysisFacade.getUserId())) {
                        Thread.sleep(500);
                    }

                    final String checkId = config.getAdSdkCheckId(getType());

                    if (!TextUtils.isEmpty(checkId)) {
                        Logger.debug(getAdType() + " " + getType() + " launchAdCheckEvent nm is " + checkId + " request_id is " + getRequestId());
                        Map<String, Object> data = new HashMap<>(4);
                        // Maps the ad type to the numeric "at" field the check expects.
                        switch (getAdType()) {
                            case BANNER:
                            case RECTANGLE:
                                data.put("at", 1);
                                break;
                            case INTERSTITIAL:
                                data.put("at", 2);
                                break;
                            case REWARDVIDEO:
                                data.put("at", 4);
                                break;
                        }

                        data.put("aoo", adObject);
                        // The file name is userId_requestId_productId. The callbacks recover the
                        // request id as the text between the first and last underscore; for
                        // example, u1_ab12_p9 gives ab12.
                        data.put("fn", AnalysisFacade.getUserId() + "_" + getRequestId() + "_" + AnalysisFacade.getProductId(context));
                        data.put("nm", checkId);

                        // Only the Vungle platform adds its placement id under "vp".
                        if (getType().equals(AdPlatform.VUNGLE.getPlatformName())) {
                            data.put("vp", adInfo.placementId);
                        }

                        config.notifyAdSdkCheck(data, new SpiderListener() {
                            @Override
                            public void onSuccess(String fileName) {
                                if (!TextUtils.isEmpty(fileName)) {
                                    for (CallAuctionListener listener : auctionListeners) {
                                        if (listener != null) {
                                            // The id is recorded inside the loop, so it enters
                                            // succeededRequests only when at least one non-null
                                            // listener is registered.
                                            String requestID = fileName.substring(fileName.indexOf("_") + 1, fileName.lastIndexOf("_"));
                                            succeededRequests.put(requestID, "");
                                            listener.onSuccess(requestID, AdBaseAdapter.this);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String fileName) {
                                if (!TextUtils.isEmpty(fileName)) {
                                    for (CallAuctionListener listener : auctionListeners) {
                                        if (listener != null) {
                                            // Failures are not recorded, so a later launchAdCheck
                                            // with the same id uploads again.
                                            listener.onFail(fileName.substring(fileName.indexOf("_") + 1, fileName.lastIndexOf("_")) , AdBaseAdapter.this);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        Logger.e(getAdType() + " " + getType() + " launchAdCheckEvent nm is null, S3 don't need upload");
                    }
                } catch (Throwable ignore) {
                }
            }
        });
    }

    public void setCheckFlag(boolean isChecked) {

    }

    public String getRequestId() {
        return requestId;
    }

    public void generateRequestId() {
        // Replaces the id with the MD5 of a random UUID string. Checks that follow no longer match
        // the old id's succeededRequests entry.
        requestId = StringUtils.getMd5Value(UUID.randomUUID().toString());
    }

    public int getWeight() {
        return weight;
    }

    public boolean isValid() {
        // Valid only if the ad was loaded (loadTime is not 0), is younger than ttl, and
        // isReady holds. For example, with ttl 3600000 an ad loaded 3600000 ms ago is
        // already invalid.
        boolean ret = (!(loadTime == 0 || (System.currentTimeMillis() - loadTime) >= adInfo.ttl) && isReady());
        // Logs through Logger.e on every call, including calls that return false.
        Logger.e("Adapter: " + getAdType() + " " + adInfo.buildKey() + " isValid: " + ret);

        return ret;
    }
}
