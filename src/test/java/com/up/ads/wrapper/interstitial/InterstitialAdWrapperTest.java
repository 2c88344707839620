/*
 * Runs the interstitial wrapper as an app does. Each test builds a config answer with one
 * interstitial position, main, serves it, starts the SDK and waits until that position's config is
 * in, then loads and shows through the wrapper. The listener and the load callback append short
 * strings to the shared events list. The tests compare that list, and the server's tracked reports
 * read through trackedAffs, against the expected order. Started screens such as the consent page,
 * the inner ad and the remove-ads prompt are taken from the application's shadow and driven with
 * Robolectric, with one real sleep where the test compares against the init timestamp in
 * wall-clock time.
 */
package com.up.ads.wrapper.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.interstitial.inner.UPInnerInterstitialAdActivity;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.SpHelper;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.ads.wrapper.activity.UPInterstitialDialogActivity;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 4 as an app runs it: UPAdsSdk.init with a config from the stand-in server, then
 * new InterstitialAdWrapper(activity, placement), load, isReady, show and the listener's events.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity activity;
    /**
     * Filled by both the listener and the load callback, and cleared by loadedWrapper, so a test
     * sees only what follows the load.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set in onDisplayed from the uptime clock, to measure the delay between a show call and the
     * display.
     */
    private long displayedAt;

    private final UPInterstitialAdListener listener = new UPInterstitialAdListener() {
        @Override
        public void onClicked() {
            events.add("clicked");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        @Override
        public void onDisplayed() {
            displayedAt = SystemClock.uptimeMillis();
            events.add("displayed");
        }
    };

    /**
     * Each result carries the placement name, so loaded main is the string the waits look for.
     */
    private final UPInterstitialLoadCallback callback = new UPInterstitialLoadCallback() {
        @Override
        public void onLoadSuccessed(String placement) {
            events.add("loaded " + placement);
        }

        @Override
        public void onLoadFailed(String placement) {
            events.add("failed " + placement);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The device's date: Robolectric's clock starts in 1970, and the prompt's once-a-day rule
        // reads the date through the framework.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        sdk.serveImages();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * Static and shared by the tests; answer puts them into new arrays and does not change them.
     */
    private static final JSONObject ADMOB = aff("admob", "aff_key", "admob_main", "ad_unit_id", "ca-app-pub-0000/1");
    private static final JSONObject FACEBOOK = aff("facebook", "aff_key", "100_200");
    /** No sdk key: its load fails at once. */
    private static final JSONObject APPLOVIN = aff("applovin", "zone_id", "z1");
    private static final JSONObject INNER = aff("inner", "aff_key", "inner_main");

    /**
     * Called from static field initializers, which cannot throw checked exceptions, so JSON errors
     * are wrapped in IllegalStateException.
     */
    private static JSONObject aff(String name, String... keysAndValues) {
        try {
            JSONObject aff = new JSONObject().put("aff_name", name).put("aff_ttl", 3600);
            for (int i = 0; i < keysAndValues.length; i += 2) aff.put(keysAndValues[i], keysAndValues[i + 1]);
            return aff;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The config answer with one interstitial position "main" of these keys and affs. */
    private JSONObject answer(JSONObject main, JSONObject... affs) throws Exception {
        JSONObject answer = sdk.config();
        // main is changed in place: its affs array is set here, next to whatever keys the test
        // gave it.
        main.put("affs", new JSONArray(Arrays.asList(affs)));
        answer.getJSONObject("data").getJSONObject("ads_config").put("interstitial", new JSONObject().put("main", main));
        return answer;
    }

    private void start(JSONObject answer, boolean consented) throws Exception {
        // Without this stored answer the first show goes through the consent screen, as the first
        // test expects.
        if (consented) {
            SpHelper.putInt(activity, "key_gdpr_status",
                    AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal());
        }
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        // Tests continue only once the main position's config is known, so wrappers made after
        // this find it.
        SdkTestSupport.waitUntil("the config", 30000,
                () -> OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_main") != null);
    }

    private InterstitialAdWrapper loadedWrapper() throws Exception {
        InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity, "main");
        wrapper.setUpInterstitialAdListener(listener);
        wrapper.load(callback);
        // Waits for the callback's success string, then clears events so the assertions that
        // follow see only show events.
        SdkTestSupport.waitUntil("the load", 30000, () -> events.contains("loaded main"));
        events.clear();
        return wrapper;
    }

    /** The aff names in the tracked events of this key, in order. */
    private List<String> trackedAffs(String key) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject params : sdk.tracked(key)) {
            // __aff_info is a URL-encoded JSON object. It is decoded as UTF-8 and its aff_name
            // kept, so a list of reports becomes the aff names in the order they were sent.
            names.add(new JSONObject(URLDecoder.decode(params.getString("__aff_info"), "UTF-8")).getString("aff_name"));
        }
        return names;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int id(String name) {
        // Ids in the SDK's layouts are looked up by name at run time.
        return Helper.getResId(RuntimeEnvironment.getApplication(), "id", name);
    }

    @Test
    public void loadIsReadyShowAskConsentThenDisplayAndCloseThenReloadAMinuteLater() throws Exception {
        // false: no consent is stored, so the first show has to pass through the consent screen.
        start(answer(new JSONObject(), FACEBOOK), false);
        InterstitialAdWrapper wrapper = loadedWrapper();
        assertTrue(wrapper.isReady());

        // The user hasn't answered the consent question: it comes first, and the ad plays after.
        wrapper.show();
        SdkTestSupport.pass(200);
        Intent consent = nextStarted();
        assertEquals(UPAccessPrivacyInfoNotifyActivity.class.getName(), consent.getComponent().getClassName());
        // Nothing has been displayed while the consent screen is up.
        assertTrue(events.isEmpty());
        // The accept control is taken by position, as the second child of the content's root view;
        // clicking it stores consent and lets the pending ad play.
        UPAccessPrivacyInfoNotifyActivity screen = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, consent).setup().get();
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        SdkTestSupport.waitUntil("the close", 5000, () -> events.contains("closed"));
        assertEquals(List.of("displayed", "closed"), events);
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));

        // The close report may come after the closed event, so it is waited for before the reports
        // are read.
        SdkTestSupport.waitUntil("the reports", 5000, () -> sdk.tracked("_NEW_IL_CLOSE").size() == 1);
        assertEquals(List.of("facebook"), trackedAffs("_NEW_IL_SHOW"));
        assertEquals("main", sdk.tracked("_NEW_IL_SHOW").get(0).getString("__ad_id"));
        assertEquals(List.of("facebook"), trackedAffs("_NEW_IL_CLOSE"));

        // The close schedules a load a minute later.
        assertFalse(wrapper.isReady(true, false));
        int loads = trackedAffs("_NEW_IL_LOAD").size();
        // 58 s pass with no new load report, and the next 5 s must bring one load and a ready ad,
        // which puts the reload close to a minute after the close.
        SdkTestSupport.pass(58000);
        assertEquals(loads, trackedAffs("_NEW_IL_LOAD").size());
        SdkTestSupport.waitUntil("the reload", 5000, () -> wrapper.isReady(true, false));
        assertEquals(loads + 1, trackedAffs("_NEW_IL_LOAD").size());
    }

    @Test
    public void theInnerInterstitialShowsItsScreenWhereATapIsAClick() throws Exception {
        start(answer(new JSONObject(), INNER), true);
        InterstitialAdWrapper wrapper = loadedWrapper();

        wrapper.show();
        SdkTestSupport.pass(200);
        Intent started = nextStarted();
        assertEquals(UPInnerInterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the screen's create, start and resume, after which its views can be found and
        // clicked.
        ActivityController<UPInnerInterstitialAdActivity> screen = Robolectric.buildActivity(UPInnerInterstitialAdActivity.class, started).setup();
        // Tapping the image counts as a click, and tapping close finishes the screen.
        screen.get().findViewById(id("ad_inner_interstitial_image")).performClick();
        screen.get().findViewById(id("ad_inner_interstitial_close")).performClick();
        assertTrue(screen.get().isFinishing());
        // Robolectric does not move a finishing activity on by itself, so pause, stop and destroy
        // are run here.
        screen.pause().stop().destroy();
        SdkTestSupport.pass(200);

        assertEquals(List.of("displayed", "clicked", "closed"), events);
        SdkTestSupport.waitUntil("the reports", 5000, () -> sdk.tracked("_NEW_IL_CLOSE").size() == 1);
        assertEquals(List.of("inner"), trackedAffs("_NEW_IL_CLICK"));
    }

    @Test
    public void aFailingNetworkGivesWayToTheNextOne() throws Exception {
        // One load at a time, and the show order names applovin first: its failure lets facebook
        // load, and facebook is shown.
        JSONObject main = new JSONObject().put("init_number", 1).put("show_order", new JSONObject().put("1", "applovin"));
        // The aff with no sdk key is listed first and named in show_order, so its load is the
        // first one reported.
        start(answer(main, APPLOVIN, FACEBOOK), true);
        InterstitialAdWrapper wrapper = loadedWrapper();
        assertEquals("applovin", trackedAffs("_NEW_IL_LOAD").get(0));
        assertTrue(trackedAffs("_NEW_IL_LOADOK").contains("facebook"));
        // Its load never succeeds; only the second aff reaches a LOADOK report.
        assertFalse(trackedAffs("_NEW_IL_LOADOK").contains("applovin"));

        wrapper.show();
        SdkTestSupport.waitUntil("the close", 5000, () -> events.contains("closed"));
        // Only the aff that loaded is reported as shown.
        assertEquals(List.of("facebook"), trackedAffs("_NEW_IL_SHOW"));
    }

    @Test
    public void aBootPositionIsReadyAtOnceAndLoadsWhileTheShowWaits() throws Exception {
        // The preload waits ten minutes, so nothing is loaded until the wrapper asks.
        JSONObject answer = answer(new JSONObject().put("ad_type", "boot").put("rdelay_show_min", 3000).put("rdelay_show_max", 3000), FACEBOOK);
        // delay_loading sits under data, not under the position, and holds the interstitial
        // preload back for 600000 ms.
        answer.getJSONObject("data").put("delay_loading", new JSONObject().put("interstitial", 600000));
        start(answer, true);
        InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity, "main");
        wrapper.setUpInterstitialAdListener(listener);
        // Two seconds in there is no load report, as the preload is still held back.
        SdkTestSupport.pass(2000);
        assertTrue(trackedAffs("_NEW_IL_LOAD").isEmpty());

        // The position answers ready though no adapter has loaded, as the null below confirms.
        assertTrue(wrapper.isReady());
        assertNull(LoadManager.getInstance().getLoadedAdapter("facebook_100_200"));
        // rdelay_show_min and rdelay_show_max are both 3000, so the show waits 3 s while the load
        // runs.
        wrapper.show();
        SdkTestSupport.waitUntil("the close", 5000, () -> events.contains("closed"));
        assertEquals(List.of("displayed", "closed"), events);
        // Exactly one load report, the one the show caused.
        assertEquals(List.of("facebook"), trackedAffs("_NEW_IL_LOAD"));
    }

    @Test
    public void theShowWaitsARandomTimeInItsRangeAndTheTriggerLimitsHold() throws Exception {
        // Shown from 2 to 4 s after the call; not before 8 s after init; every second try.
        JSONObject main = new JSONObject().put("rdelay_show_min", 2000).put("rdelay_show_max", 4000)
                .put("delay_show", 8).put("interval_time", 1);
        start(answer(main, ADMOB, FACEBOOK), true);
        InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity, "main");
        wrapper.setUpInterstitialAdListener(listener);
        // A strategy built from the same position config is used here only to see which affs are
        // ready.
        RequestStrategy strategy = RequestStrategyFactory.create(OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_main"));
        SdkTestSupport.waitUntil("both loaded", 30000, () -> strategy.getReadyAffNames().size() == 2);
        // Still inside the first 8 s after init, so the checks below fall within the delay_show
        // window.
        assertTrue(System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < 5000);
        // Too early: isReady is false whatever is loaded.
        assertFalse(wrapper.isReady());
        wrapper.show();
        // Five seconds pass with no display, more than the 4 s maximum delay, so the early show
        // was dropped, not delayed.
        SdkTestSupport.pass(5000);
        assertTrue(events.isEmpty());

        // The init timestamp is compared with System.currentTimeMillis, so real time must pass
        // here. Math.max keeps the sleep from being negative, which Thread.sleep rejects.
        Thread.sleep(Math.max(0, UPAdsSdk.getInitTimestamp() + 8000 - System.currentTimeMillis()));
        // interval_time 1 makes the answers alternate: this try is skipped and the next one is
        // ready.
        assertFalse(wrapper.isReady());
        assertTrue(wrapper.isReady());
        long shownAt = SystemClock.uptimeMillis();
        wrapper.show();
        SdkTestSupport.waitUntil("the close", 6000, () -> events.contains("closed"));
        long waited = displayedAt - shownAt;
        // displayedAt and shownAt both come from the uptime clock; the 200 ms above 4000 leaves
        // room for the steps between the show call and the display.
        assertTrue("waited " + waited, waited >= 2000 && waited <= 4200);

        // The other network is still ready, but the show counts: the next try is skipped.
        assertFalse(wrapper.isReady());
        assertTrue(wrapper.isReady());
    }

    @Test
    public void anIsReadyDuringTheShowLeavesTheCloseToTheShownAd() throws Exception {
        start(answer(new JSONObject(), ADMOB, FACEBOOK), true);
        InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity, "main");
        RequestStrategy strategy = RequestStrategyFactory.create(OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_main"));
        SdkTestSupport.waitUntil("both loaded", 30000, () -> strategy.getReadyAffNames().size() == 2);
        wrapper.setUpInterstitialAdListener(new UPInterstitialAdListener() {
            public void onClicked() { }
            public void onClosed() { events.add("closed"); }
            // isReady is asked from inside onDisplayed, while the first ad is still on screen.
            public void onDisplayed() { events.add("displayed, the other ready: " + wrapper.isReady()); }
        });

        wrapper.show();
        SdkTestSupport.waitUntil("the close", 5000, () -> events.contains("closed"));
        SdkTestSupport.waitUntil("the reports", 5000, () -> sdk.tracked("_NEW_IL_CLOSE").size() == 1);
        assertEquals(List.of("displayed, the other ready: true", "closed"), events);
        // The show and close reports name the same aff, so the isReady call did not move the close
        // onto the other one.
        assertEquals(trackedAffs("_NEW_IL_SHOW"), trackedAffs("_NEW_IL_CLOSE"));
        // The other network's ad is still there to show.
        assertTrue(wrapper.isReady(true, false));
    }

    @Test
    public void theRemoveAdsPromptFollowsACloseOnceADay() throws Exception {
        // show_remove_ad_msg 1 turns the prompt on for this position.
        start(answer(new JSONObject().put("show_remove_ad_msg", 1), ADMOB, FACEBOOK), true);
        InterstitialAdWrapper wrapper = loadedWrapper();

        wrapper.show();
        SdkTestSupport.waitUntil("the close", 5000, () -> events.contains("closed"));
        // The prompt is an activity started after the close.
        Intent prompt = nextStarted();
        assertEquals(UPInterstitialDialogActivity.class.getName(), prompt.getComponent().getClassName());
        UPInterstitialDialogActivity dialog = Robolectric.buildActivity(UPInterstitialDialogActivity.class, prompt).setup().get();
        // Its ok button finishes the dialog.
        dialog.findViewById(id("ad_interstitial_dialog_ok")).performClick();
        assertTrue(dialog.isFinishing());

        // The second close the same day: no prompt.
        events.clear();
        wrapper.show();
        SdkTestSupport.waitUntil("the second close", 5000, () -> events.contains("closed"));
        // No activity was started on this second close.
        assertNull(nextStarted());

        // The last prompt was yesterday: the next close prompts again.
        SpHelper.putLong(activity, "show_ad_remove_msg", System.currentTimeMillis() - 24 * 3600 * 1000L);
        events.clear();
        // A fresh load is asked for before the third show, with up to 70 s allowed for it.
        wrapper.load(callback);
        SdkTestSupport.waitUntil("the reload", 70000, () -> events.contains("loaded main"));
        wrapper.show();
        SdkTestSupport.waitUntil("the third close", 5000, () -> events.contains("closed"));
        assertEquals(UPInterstitialDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
