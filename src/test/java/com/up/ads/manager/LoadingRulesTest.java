package com.up.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the SDK's loading and showing rest on: one strategy per position, the preload's
 * parallel limit with retries, and the trigger limits.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** Starts the SDK on the answer and waits for its positions. */
    private void start(JSONObject answer) throws Exception {
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        // The rewarded position appears only once the config answer is applied.
        SdkTestSupport.waitUntil("the config", 60000, () -> rewarded() != null);
    }

    private static JSONObject adsConfig(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getJSONObject("ads_config");
    }

    private static AdConfigItem rewarded() {
        // Positions are keyed as the ad type, an underscore and the position name.
        return OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video");
    }

    private static AdConfigItem interstitial(String name) {
        return OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + name);
    }

    /** The aff names of the tracked load starts of this kind, in order. */
    private List<String> loadsTracked(String key) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject params : sdk.tracked(key)) {
            // __aff_info is URL-encoded JSON that holds the aff name.
            names.add(new JSONObject(URLDecoder.decode(params.getString("__aff_info"), "UTF-8")).getString("aff_name"));
        }
        return names;
    }

    @Test
    public void onePositionHasOneStrategyAcrossConfigs() throws Exception {
        JSONObject answer = sdk.config();
        // A ttl of 1 makes the SDK fetch the config again, so it picks up the answer served below.
        answer.getJSONObject("data").put("ttl", 1);
        start(answer);

        RequestStrategy strategy = RequestStrategyFactory.create(interstitial("main"));
        // The same position gives the same strategy, another position gives another, and null
        // gives null.
        assertSame(strategy, RequestStrategyFactory.create(interstitial("main")));
        assertNotSame(strategy, RequestStrategyFactory.create(rewarded()));
        assertNull(RequestStrategyFactory.create(null));

        // A new config makes new position items; the position keeps its strategy, which takes the
        // new item's affs.
        AdConfigItem before = interstitial("main");
        // A new ver, so the refetched answer counts as a new config.
        answer.getJSONObject("data").put("ver", "2");
        // The second aff is removed; afterwards only admob may be ready.
        adsConfig(answer).getJSONObject("interstitial").getJSONObject("main").getJSONArray("affs").remove(1);
        sdk.serveConfig(answer, "US");
        SdkTestSupport.waitUntil("the new config", 5000, () -> interstitial("main") != before);
        assertSame(strategy, RequestStrategyFactory.create(interstitial("main")));
        SdkTestSupport.waitUntil("admob ready", 5000, () -> strategy.getReadyAffNames().contains("admob"));
        // One ready aff: the removed aff is not kept by the strategy.
        assertEquals(1, strategy.getReadyAffNames().size());
    }

    @Test
    public void preloadKeepsToTheParallelLimitAndRetriesAFailedNetwork() throws Exception {
        JSONObject answer = sdk.config();
        // One load at a time. applovin has no sdk key, so it fails at once; nend has no api key,
        // so its load never answers and ends at the 60 s load timeout; unity loads.
        JSONObject video = adsConfig(answer).getJSONObject("rewarded_video");
        // init_number 1: only one load runs at a time.
        video.put("init_number", 1);
        video.put("affs", new JSONArray()
                .put(new JSONObject().put("aff_name", "applovin").put("zone_id", "z1").put("aff_ttl", 3600))
                .put(new JSONObject().put("aff_name", "nend").put("spot_id", 1).put("aff_ttl", 3600))
                .put(video.getJSONArray("affs").get(0)));
        start(answer);
        RequestStrategy strategy = RequestStrategyFactory.create(rewarded());

        // applovin fails and nend takes its place; applovin is tried twice more (retry_times: 1 s
        // and 2 s after its failures); unity waits for a free place.
        SdkTestSupport.waitUntil("applovin's retries", 20000,
                () -> count("applovin") == 3 && count("nend") == 1);
        // Within a further 10 s applovin stays at 3 tries, and unity stays unstarted while nend
        // holds the only place.
        SdkTestSupport.pass(10000);
        assertEquals(3, count("applovin"));
        assertEquals(0, count("unity"));

        // nend's load times out: unity takes its place and loads, and nend is tried again.
        SdkTestSupport.waitUntil("unity ready", 60000, () -> strategy.getReadyAffNames().contains("unity"));
        SdkTestSupport.waitUntil("nend's retry", 5000, () -> count("nend") == 2);
        assertFalse(strategy.getReadyAffNames().contains("applovin"));
    }

    @Test
    public void aNewLoadOfAKeyIsNotEndedByTheTimeoutOfTheLoadBefore() throws Exception {
        start(sdk.config());
        // Both nend_7. The first loads at once; its ad counts as expired (ttl 0), so the second
        // loads again, and without an api key it never answers.
        AdConfig2 first = new AdConfig2(AdType.REWARDVIDEO), second = new AdConfig2(AdType.REWARDVIDEO);
        first.affName = second.affName = "nend";
        first.spotId = second.spotId = 7;
        first.apiKey = "k";
        first.rawJson = second.rawJson = "{}";
        List<String> answers = new CopyOnWriteArrayList<>();
        LoadCallback callback = new LoadCallback() {
            public void onLoaded(Object o) { answers.add("loaded"); }
            public void onError(Object o, String message) { answers.add(message); }
            public void onBidded(Object o, double price) { }
        };
        LoadManager.getInstance().loadAd(activity, rewarded(), first, callback);
        SdkTestSupport.waitUntil("the first load", 5000, () -> answers.size() == 1);
        // The second load starts 30 s after the first.
        SdkTestSupport.pass(30000);
        LoadManager.getInstance().loadAd(activity, rewarded(), second, callback);

        // 75 s after the first load, 45 s after the second: no time out yet; then the second's.
        SdkTestSupport.pass(45000);
        // The first load would have timed out at 60 s; the second times out at 90 s. At 75 s
        // nothing has come, so the first's timer did not end the second.
        assertEquals(List.of("loaded"), answers);
        // 20 s covers the second's timeout at 90 s.
        SdkTestSupport.waitUntil("the time out", 20000, () -> answers.size() == 2);
        assertEquals("adapter load time out", answers.get(1));
    }

    /** How many loads of the aff the rewarded position started. */
    private int count(String affName) throws Exception {
        int count = 0;
        for (String name : loadsTracked("_NEW_RDA_LOAD")) {
            if (name.equals(affName)) count++;
        }
        return count;
    }

    @Test
    public void triggerLimitsDelayAfterInitIntervalAndDailyCap() throws Exception {
        JSONObject answer = sdk.config();
        JSONObject interstitials = adsConfig(answer).getJSONObject("interstitial");
        JSONArray affs = interstitials.getJSONObject("main").getJSONArray("affs");
        // delay_show 60: none of these shows in the first 60 s after init.
        interstitials.put("delayed", new JSONObject().put("delay_show", 60).put("affs", affs));
        // interval_time 2: two tries are skipped before a show is allowed.
        interstitials.put("every_third", new JSONObject().put("interval_time", 2).put("affs", affs));
        // At most two rewarded shows a day.
        adsConfig(answer).getJSONObject("rewarded_video").put("show_ad_daily_times", 2);
        start(answer);

        // 60 s after init.
        assertFalse(TriggerHelper.canShow(interstitial("delayed")));
        assertTrue(TriggerHelper.canShow(interstitial("main")));
        // Moves the init time 60 s back.
        SdkTestSupport.startedEarlier(60000);
        assertTrue(TriggerHelper.canShow(interstitial("delayed")));

        // Two tries pass by between shows.
        AdConfigItem everyThird = interstitial("every_third");
        assertFalse(TriggerHelper.canShow(everyThird));
        assertFalse(TriggerHelper.canShow(everyThird));
        assertTrue(TriggerHelper.canShow(everyThird));
        TriggerHelper.recordShow(everyThird);
        // A recorded show starts the count of skipped tries again.
        assertFalse(TriggerHelper.canShow(everyThird));

        // Two shows a day.
        AdConfigItem video = rewarded();
        assertTrue(TriggerHelper.canShow(video));
        TriggerHelper.recordShow(video);
        assertTrue(TriggerHelper.canShow(video));
        TriggerHelper.recordShow(video);
        assertFalse(TriggerHelper.canShow(video));
    }
}
