/*
 * Drives the Unity bridge the way a game does. PolyProxy's static calls run with
 * UnityPlayer.currentActivity pointing at a Robolectric activity. Each result is read back from
 * UnityPlayer.sent, the list of messages handed to UnitySendMessage. setUp clears the bridge
 * singletons and static flags, serves a config with two banner positions sharing one aff, starts
 * the SDK and waits for the exit config, so every test begins from the same started state.
 * received and await filter the message list by object and function name, and each test checks the
 * payload's message and cpPlaceId fields in the order its calls produce them.
 */
package com.up.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPExitAd;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.inner.single.UPInnerSingleExitAdActivity;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.SpHelper;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 8 as a Unity game runs it: PolyProxy's static calls with UnityPlayer.currentActivity set,
 * the SDK started over the stand-in server, and the messages UnityPlayer.UnitySendMessage gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PolyProxyTest {
    /**
     * A fresh directory for each test, handed to SdkTestSupport as its root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        // Each bridge keeps a static field named instance. Nulling it through reflection leaves no
        // bridge object from an earlier test in that field.
        for (Class<?> bridge : new Class<?>[]{UPAdSDKUnityBannerImpl.class, UPAdSDKUnityInterstitialImpl.class,
                UPAdSDKUnityVideoImpl.class, UPAdSDKUnityExitImpl.class}) {
            Field instance = bridge.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // These statics outlive a test in the same process, so they are put back to their starting
        // values before initSdk runs.
        UPAdSDKUnityBannerImpl.isAppFocus = false;
        BaseProxy.sGameEngineType = 0;
        // Messages left from the previous test would otherwise be counted by await and shift every
        // count-th lookup.
        UnityPlayer.sent.clear();

        sdk = new SdkTestSupport(folder.getRoot());
        sdk.serveImages();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // The player has answered the consent question, so the ads play at once.
        SpHelper.putInt(game, "key_gdpr_status",
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal());

        JSONObject answer = sdk.config();
        // One aff object goes under both banner positions, so bottom and other load from the same
        // key and differ only in their placement name.
        JSONObject bottom = new JSONObject().put("affs", new JSONArray().put(new JSONObject()
                .put("aff_name", "facebook").put("aff_key", "fb_bottom").put("aff_ttl", 3600)));
        answer.getJSONObject("data").getJSONObject("ads_config").put("banner",
                new JSONObject().put("bottom", bottom).put("other", bottom));
        sdk.serveConfig(answer, "US");
        // The SDK is started with the argument 2, and the assertion below requires that this marks
        // the game as a Unity one.
        PolyProxy.initSdk(2);
        assertTrue(PolyProxy.isUnityGame());
        // Started before each test, so that no request of the start is left for the next test.
        SdkTestSupport.waitUntil("the config", 30000,
                () -> OnlineConfig.getInstance().getExitConfig(AdType.EXIT + "_exit_ads") != null);
    }

    @After
    public void tearDown() {
        // Stops what SdkTestSupport started for this test.
        sdk.stop();
    }

    /** The payloads of the messages of this name sent to the PolyProxy object, oldest first. */
    private static List<JSONObject> received(String function) throws Exception {
        // message[0] is the receiving object, message[1] the function and message[2] the JSON
        // payload. Only messages for PolyProxy with the asked name are kept.
        List<JSONObject> payloads = new ArrayList<>();
        // Iterates under the list's own monitor, which keeps out any writer that synchronizes on
        // the same list while the loop runs.
        synchronized (UnityPlayer.sent) {
            for (String[] message : UnityPlayer.sent) {
                if (message[0].equals("PolyProxy") && message[1].equals(function)) payloads.add(new JSONObject(message[2]));
            }
        }
        return payloads;
    }

    /** Waits for the count-th message of this name and gives its payload. */
    private static JSONObject await(String function, int count, long clockMillis) throws Exception {
        // The list is filtered again after the wait, so the returned payload comes from the list
        // as it stands then.
        SdkTestSupport.waitUntil(function + " #" + count, clockMillis, () -> received(function).size() >= count);
        // count is 1-based: await("banner_didremove", 2, ...) waits for at least two such messages
        // and returns the second, at index 1.
        return received(function).get(count - 1);
    }

    private static void assertPayload(JSONObject payload, String message, String cpPlaceId) throws Exception {
        assertEquals(message, payload.getString("message"));
        assertEquals(cpPlaceId, payload.getString("cpPlaceId"));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static FrameLayout bottomSlot() throws Exception {
        // The bridge keeps its bottom container private. Reflection reads it from the current
        // singleton, which after setUp's reset is the one made in this test.
        Field field = UPAdSDKUnityBannerImpl.class.getDeclaredField("bottomFrameLayout");
        field.setAccessible(true);
        return (FrameLayout) field.get(UPAdSDKUnityBannerImpl.getInstance());
    }

    @Test
    public void aBottomBannerIsShownClickedHiddenAndRemoved() throws Exception {
        // The first show may have to wait for the network, hence the 30 s limit; the awaits that
        // follow in this test get 1 s.
        PolyProxy.showBottomBanner("bottom");
        assertPayload(await("banner_didshow", 1, 30000), "Banner Ad onBannerDisplayed(), at:bottom", "bottom");
        FrameLayout slot = bottomSlot();
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.isAttachedToWindow());

        // The slot holds a container whose first child is the network's own view, the view that
        // takes the click.
        View adView = ((ViewGroup) slot.getChildAt(0)).getChildAt(0);
        // Robolectric's checkedPerformClick refuses a view that is not visible and enabled; true
        // means a click listener ran.
        assertTrue(shadowOf(adView).checkedPerformClick());
        assertPayload(await("banner_didclick", 1, 1000), "Banner Ad onBannerClick(), at:bottom", "bottom");

        // Hiding answers with the hidden message and leaves the view in the slot, only INVISIBLE.
        PolyProxy.hideBottomBanner();
        assertPayload(await("banner_bottomview_hidden", 1, 1000), "BottomBanner is invisible", "");
        assertEquals(View.INVISIBLE, slot.getVisibility());
        // No top banner yet: the slot will be hidden when it comes.
        PolyProxy.hideTopBanner();
        assertPayload(await("banner_topview_will_hide", 1, 1000), "TopBanner will be invisible", "");

        // The first remove empties the slot. The second finds nothing for the placement and
        // reports fail under the same function name, so its message is the second
        // banner_didremove.
        PolyProxy.removeBanner("bottom");
        assertPayload(await("banner_didremove", 1, 1000), "removeBanner() success, at:bottom", "bottom");
        assertEquals(0, slot.getChildCount());
        PolyProxy.removeBanner("bottom");
        assertPayload(await("banner_didremove", 2, 1000), "removeBanner() fail, at:bottom", "bottom");
    }

    @Test
    public void aSharedSlotARecreatedGameAndAGoneGameKeepTheBannersRight() throws Exception {
        PolyProxy.showBottomBanner("bottom");
        await("banner_didshow", 1, 30000);
        // The second placement goes into the same bottom slot, so the slot's child is now the
        // banner for other.
        PolyProxy.showBottomBanner("other");
        assertPayload(await("banner_didshow", 2, 30000), "Banner Ad onBannerDisplayed(), at:other", "other");
        View shown = bottomSlot().getChildAt(0);
        // Removing the placement the slot no longer shows leaves the other's banner.
        PolyProxy.removeBanner("bottom");
        assertPayload(await("banner_didremove", 1, 1000), "removeBanner() success, at:bottom", "bottom");
        assertEquals(View.VISIBLE, bottomSlot().getVisibility());
        // The same view object, not only a visible slot: removing the placement no longer shown
        // must leave the current child alone.
        assertSame(shown, bottomSlot().getChildAt(0));

        // The game's activity is recreated: the banner comes in a window of the new one.
        FrameLayout oldSlot = bottomSlot();
        // A new activity replaces the old one as currentActivity without the old one being
        // finished, as with a recreated game.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        PolyProxy.showBottomBanner("other");
        // This is the third display message of the whole test, hence count 3.
        await("banner_didshow", 3, 30000);
        assertSame(game, bottomSlot().getContext());
        assertTrue(bottomSlot().isAttachedToWindow());
        // The old slot has left its window, so the banner is not shown in both activities.
        assertFalse(oldSlot.isAttachedToWindow());

        // With the game's activity gone, a remove is still answered.
        UnityPlayer.currentActivity = null;
        // The answer is success for other, and it is the second banner_didremove of the test.
        PolyProxy.removeBanner("other");
        assertPayload(await("banner_didremove", 2, 1000), "removeBanner() success, at:other", "other");
    }

    @Test
    public void theAppsFocusReachesTheBannerBridgeWhichKeepsAHiddenBannerHidden() throws Exception {
        // A landscape game: the bridge takes the orientation the game asks for.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The assertion is made right after this call, so the bridge must take the requested
        // orientation during showBottomBanner.
        PolyProxy.showBottomBanner("bottom");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, BaseProxy.sActivityOrentation);
        await("banner_didshow", 1, 30000);
        PolyProxy.hideBottomBanner();
        await("banner_bottomview_hidden", 1, 1000);

        // The SDK's pause and resume hooks flip the bridge's static focus flag, checked right
        // after each.
        UPAdsSdk.onApplicationPause();
        assertFalse(UPAdSDKUnityBannerImpl.isAppFocus);
        // Back in front, the bridge hides the slot again once the window has settled.
        UPAdsSdk.onApplicationResume();
        assertTrue(UPAdSDKUnityBannerImpl.isAppFocus);
        // A second hidden message, at most 1 s after resume, shows the bridge applied the hide
        // again instead of leaving the slot visible.
        assertPayload(await("banner_bottomview_hidden", 2, 1000), "BottomBanner is invisible", "");
        assertEquals(View.INVISIBLE, bottomSlot().getVisibility());
    }

    @Test
    public void anInterstitialLoadsShowsAndCloses() throws Exception {
        // The load has up to 70 s. Once it has loaded, isInterstitialReady must agree for the same
        // placement.
        PolyProxy.loadInterstitial("main");
        assertPayload(await("interstitial_didloadsuccess", 1, 70000), "Interstitial Ad loadsuccess()", "main");
        assertTrue(PolyProxy.isInterstitialReady("main"));

        // Displayed and closed both arrive without any input from the test, in that order and both
        // under main.
        PolyProxy.showInterstitial("main");
        assertPayload(await("interstitial_didshow", 1, 5000), "Interstitial Ad onDisplayed()", "main");
        assertPayload(await("interstitial_didclose", 1, 5000), "Interstitial Ad onClosed()", "main");
    }

    @Test
    public void anInterstitialCallWithoutActivityOrPlacementFails() throws Exception {
        // Reports for a placement never loaded are ignored.
        PolyProxy.reportInterstitialClicked("main", "clicked");
        PolyProxy.reportInterstitialDisplayed("main", "shown");
        PolyProxy.reportInterstitialClosed("main", "closed");
        // Both failures are awaited with a limit of 0, so they must arrive without the clock being
        // moved on.
        UnityPlayer.currentActivity = null;
        PolyProxy.loadInterstitial("main");
        assertPayload(await("interstitial_didloadfail", 1, 0), "activity is null", "main");

        UnityPlayer.currentActivity = game;
        // The activity is back, so only the empty placement id makes this second load fail, and
        // the payload echoes the empty id.
        PolyProxy.loadInterstitial("");
        assertPayload(await("interstitial_didloadfail", 2, 0), "the cpPlaceId is empty", "");
    }

    @Test
    public void aRewardVideoLoadsShowsAndRewards() throws Exception {
        PolyProxy.loadRewardVideo();
        // The load is for every placement: it names none.
        assertPayload(await("reward_didloadsuccess", 1, 70000), "RewardVideo Ad onVideoAdLoadSuccess()", "");
        assertTrue(PolyProxy.isRewardReady());

        // The show names the placement coins, and each later reward message carries it as
        // cpPlaceId, though the load named none.
        PolyProxy.showReward("coins");
        assertPayload(await("reward_didopen", 1, 5000), "RewardVideo Ad onVideoAdDisplayed()", "coins");
        assertPayload(await("reward_didgiven", 1, 5000), "RewardVideo Ad onVideoAdReward()", "coins");
        assertPayload(await("reward_didclose", 1, 5000), "RewardVideo Ad onVideoAdClosed()", "coins");
        // The reward was given, so the abandon message must not appear at all.
        assertTrue(received("reward_didabandon").isEmpty());
    }

    @Test
    public void theExitAdShowsOnBackAndTellsTheGameToExit() throws Exception {
        PolyProxy.loadExitAd();
        SdkTestSupport.pass(2500);
        // Readiness is read from the UPExitAd singleton for this activity, not through PolyProxy.
        SdkTestSupport.waitUntil("the exit ad ready", 60000, () -> UPExitAd.getInstance(game).isReady());

        PolyProxy.showExitAd();
        // showExitAd starts an activity instead of drawing in the game's window, and the started
        // intent is taken from the application's shadow.
        Intent intent = nextStarted();
        assertEquals(UPInnerSingleExitAdActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric's setup runs create, start and resume on the screen, and the show message is
        // awaited only after that.
        ActivityController<UPInnerSingleExitAdActivity> screen = Robolectric.buildActivity(UPInnerSingleExitAdActivity.class, intent).setup();
        assertPayload(await("exitad_didshow", 1, 1000), "Interstitial Ad onDisplayed()", "");

        // The layout's ids are looked up by name at run time through Helper.getResId.
        screen.get().findViewById(Helper.getResId(game, "id", "ad_inner_exit_single_button_yes")).performClick();
        // Tapping yes must answer with the exit message, with cpPlaceId empty as it was for the
        // show.
        assertPayload(await("exitad_onexit", 1, 1000), "Interstitial Ad onExit()", "");
    }
}
