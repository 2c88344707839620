package com.up.ads.wrapper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 5: a rewarded video loaded and shown through RewardVideoAdWrapper, the reward, the fallback
 * from a failing network, the daily limit and show_ad.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity activity;
    /**
     * One object is both the listener and the load callback. It records events in order, counts
     * them and keeps the last no-reward reason.
     */
    private final RewardVideoTests.Events app = new RewardVideoTests.Events();

    // The stand-ins and the playable ads keep their state for the JVM: Unity Ads and maio show their ad
    // once per process, and a playable ad is kept per app key.
    private static final String UNITY = "{'aff_name':'unity','app_key':'1000','placement_id':'rewardedVideo'}";
    private static final String VUNGLE = "{'aff_name':'vungle','app_id':'vungle_app','placement_id':'VIDEO-1'}";
    private static final String FACEBOOK = "{'aff_name':'facebook','aff_key':'100_300'}";
    private static final String MAIO = "{'aff_name':'maio','media_id':'maio_media','zone_id':'maio_media'}";
    private static final String PLAYABLE = "{'aff_name':'playableads','app_key':'pl_app'}";

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        // Unlike the interstitial tests, no consent is stored here, so the first show asks the
        // consent question.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private RewardVideoAdWrapper wrapper() {
        RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(activity);
        wrapper.setUpVideoAdListener(app);
        return wrapper;
    }

    @Test
    public void aVideoLoadsAndShowsAfterTheConsentQuestionAndRewards() throws Exception {
        sdk.serveConfig(RewardVideoTests.config(sdk, "{}", UNITY, VUNGLE.replace("VIDEO-1", "VIDEO-E2E")), "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        // Made before the config arrives, as an app does at its start: load waits for the networks.
        RewardVideoAdWrapper wrapper = wrapper();
        assertFalse(wrapper.isReady());
        wrapper.load(app);
        // Two networks load, but the callback is told only once.
        SdkTestSupport.waitUntil("the load", 30000, () -> app.count("loaded") == 1);
        assertTrue(wrapper.isReady());
        // Each network's load is tracked with the time it took (-1: served from the network's cache).
        SdkTestSupport.waitUntil("the loads tracked", 5000, () -> sdk.tracked("_NEW_RDA_LOADOK").size() == 2);
        for (JSONObject loaded : sdk.tracked("_NEW_RDA_LOADOK")) {
            long loadTime = Long.parseLong(loaded.getString("__load_time"));
            // Vungle's time must be 0 or more. The other network may report -1.
            assertTrue(loaded.toString(), loaded.getString("__aff_info").contains("vungle") ? loadTime >= 0 : loadTime >= -1);
        }

        // The user hasn't answered the consent question: it comes first, then the video plays.
        wrapper.show("main_menu");
        // peek leaves the intent queued; getNextStartedActivity below takes it.
        SdkTestSupport.waitUntil("the consent screen", 5000, () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent consent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(UPAccessPrivacyInfoNotifyActivity.class.getName(), consent.getComponent().getClassName());
        UPAccessPrivacyInfoNotifyActivity screen = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, consent).setup().get();
        // The accept button is looked up by its resource name.
        screen.findViewById(Helper.getResId(screen, "id", "ad_privacy_notify_accept")).performClick();
        // After the accept, the first video plays, and its close is the first "closed".
        SdkTestSupport.waitUntil("the close", 5000, () -> app.count("closed") == 1);
        assertEquals(AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted, UPAdsSdk.getAccessPrivacyInfoStatus(activity));

        // The next show plays the other network at once.
        assertTrue(wrapper.isReady());
        RewardVideoTests.showAndClose(wrapper, app, "shop");
        // The first show played unity and the second vungle, each with a reward.
        assertEquals(Arrays.asList("loaded", "displayed", "reward", "closed", "displayed", "reward", "closed"), app.events);
        SdkTestSupport.waitUntil("the shows tracked", 5000, () -> RewardVideoTests.shown(sdk).size() == 2);
        assertEquals(Arrays.asList("unity", "vungle"), RewardVideoTests.shown(sdk));
        SdkTestSupport.waitUntil("the closes tracked", 5000, () -> sdk.tracked("_NEW_RDA_CLOSE").size() == 2);
        // The first close reports its reward as "1".
        assertEquals("1", sdk.tracked("_NEW_RDA_CLOSE").get(0).getString("__reward"));
        // Both loaded videos are used up.
        assertFalse(wrapper.isReady());
    }

    @Test
    public void theNetworkSaysWhetherTheRewardIsEarnedElseMinRewardTimeDecides() throws Exception {
        RewardVideoTests.servePlayable(sdk);
        sdk.serveConfig(RewardVideoTests.config(sdk, "{'min_reward_time':30,'show_order':{'1':'vungle','2':'maio','3':'playableads'}}",
                VUNGLE, MAIO, PLAYABLE), "US");
        RewardVideoTests.start(activity, 3);
        RewardVideoAdWrapper wrapper = wrapper();

        // Vungle's adapter reports no reward: closed before 30 s, the video earns nothing.
        RewardVideoTests.showAndClose(wrapper, app, "level_1");
        assertEquals(Arrays.asList("displayed", "noReward", "closed"), app.events);
        assertTrue(app.reason, app.reason.contains("min_reward_time"));

        // maio says the video was watched: rewarded, however short it was.
        RewardVideoTests.showAndClose(wrapper, app, "level_2");
        // Each show adds three events, so the second show's are at 3 to 5.
        assertEquals(Arrays.asList("displayed", "reward", "closed"), app.events.subList(3, 6));

        // The playable ad closed before its end: the network gives no reward.
        wrapper.show("level_3");
        RewardVideoTests.playPlayable(activity, false);
        SdkTestSupport.waitUntil("the close", 5000, () -> app.count("closed") == 3);
        // The third show's events are at 6 to 8.
        assertEquals(Arrays.asList("displayed", "noReward", "closed"), app.events.subList(6, 9));
        assertEquals("playableads did not report the reward", app.reason);
    }

    @Test
    public void aFailingNetworkFallsBackToTheNextAndIsRetried() throws Exception {
        // The playable network has no ad to give; the show order names it first, with vungle as its backup.
        RewardVideoTests.servePlayable(sdk);
        sdk.serve("video_ads", "{\"app_key\":\"pl\",\"ads\":[]}");
        sdk.serveConfig(RewardVideoTests.config(sdk, "{'show_order':{'1':'playableads,vungle'}}", PLAYABLE.replace("pl_app", "pl_none"), FACEBOOK, VUNGLE), "US");
        RewardVideoTests.start(activity, 2);
        // The one failure is the playable network's load.
        SdkTestSupport.waitUntil("the failure tracked", 5000, () -> sdk.tracked("_NEW_RDA_LOADNOK").size() == 1);

        RewardVideoAdWrapper wrapper = wrapper();
        wrapper.load(app);
        // Checked without waiting: with an ad already loaded, the load is answered at once.
        assertEquals(Arrays.asList("loaded"), app.events);
        RewardVideoTests.showAndClose(wrapper, app, "level_1");
        // The second show has no show order: the config's order.
        RewardVideoTests.showAndClose(wrapper, app, "level_2");
        assertEquals(Arrays.asList("loaded", "displayed", "reward", "closed", "displayed", "reward", "closed"), app.events);
        SdkTestSupport.waitUntil("the shows tracked", 5000, () -> RewardVideoTests.shown(sdk).size() == 2);
        // The first show fell back to vungle. The second went by the config's order, to facebook.
        assertEquals(Arrays.asList("vungle", "facebook"), RewardVideoTests.shown(sdk));
        // retry_times: 2 more tries, 1 s and 2 s after the failures.
        SdkTestSupport.waitUntil("the retries", 10000, () -> sdk.requests("/video_ads") == 3);
    }

    @Test
    public void theDailyLimitStopsTheShows() throws Exception {
        sdk.serveConfig(RewardVideoTests.config(sdk, "{'show_ad_daily_times':1}", VUNGLE, FACEBOOK), "US");
        RewardVideoTests.start(activity, 2);
        RewardVideoAdWrapper wrapper = wrapper();
        // start waited for both networks, so the wrapper is ready at once.
        assertTrue(wrapper.isReady());
        RewardVideoTests.showAndClose(wrapper, app, "level_1");

        // Facebook is still loaded, but today's show is spent.
        assertEquals(1, RewardVideoTests.ready());
        // Not ready, though one network still holds an ad: the limit of 1 is spent.
        assertFalse(wrapper.isReady());
        wrapper.show("level_2");
        // Time in which a show would have produced events; none may come.
        SdkTestSupport.pass(1000);
        assertEquals(Arrays.asList("displayed", "reward", "closed"), app.events);
        wrapper.load(app);
        // The load is not refused at once. Its failure comes within the 70 s limit, past the
        // load's 60 s timeout.
        SdkTestSupport.waitUntil("the load failure", 70000, () -> app.count("loadFailed") == 1);
    }

    @Test
    public void showAdOffShowsNothing() throws Exception {
        sdk.serveConfig(RewardVideoTests.config(sdk, "{'show_ad':0}", VUNGLE), "US");
        RewardVideoTests.start(activity, 1);
        RewardVideoAdWrapper wrapper = wrapper();
        assertFalse(wrapper.isReady());
        wrapper.load(app);
        // With show_ad 0 the load fails at once, without waiting for the networks.
        assertEquals(Arrays.asList("loadFailed"), app.events);
        wrapper.show("level_1");
        SdkTestSupport.pass(1000);
        assertEquals(Arrays.asList("loadFailed"), app.events);
        // Nothing was shown, so nothing is reported as shown.
        assertTrue(RewardVideoTests.shown(sdk).isEmpty());
    }
}
