/*
 * Checks the banner wrapper from the app's side. Each test builds wrappers, sometimes before the
 * config arrives, and follows the listener's display and click counts while the SDK loads each
 * position's affs in the order and number the config gives. setUp serves one answer holding all
 * positions the tests use, from a single-aff bottom position and a fallback list to one position
 * per row of NETWORKS and a two-aff rectangle, then starts the SDK. The inner Banner class puts
 * the wrapper's view into the activity's layout on its first display, so visibility and click
 * checks run on a view attached to a window.
 */
package com.up.ads.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.banner.platforms.GdtBannerAdapter;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;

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

/**
 * Job 6: banners made before the config arrives, loaded through the stand-in networks, put in an
 * Activity's layout, hidden, shown, clicked and destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity activity;
    private FrameLayout layout;

    /** A wrapper with the app's listener, which puts the view in the layout when displayed. */
    private class Banner implements UPBannerAdListener {
        final BannerAdWrapper wrapper;
        /**
         * Incremented on each onDisplayed, including a second display after the banner is hidden
         * and shown again.
         */
        int displayed;
        int clicked;

        Banner(String placement) {
            wrapper = new BannerAdWrapper(activity, placement);
            wrapper.setUpBannerAdListener(this);
        }

        @Override
        public void onDisplayed() {
            displayed++;
            // The parent check keeps a view already in the layout from being added again, which
            // Android rejects for a view that already has a parent.
            if (wrapper.getBannerView().getParent() == null) layout.addView(wrapper.getBannerView());
        }

        @Override
        public void onClicked() {
            clicked++;
        }

        /** The network's own view in the banner. */
        View adView() {
            // The wrapper's view is a container; its first child is the network's view whose class
            // and clicks the tests check.
            return ((ViewGroup) wrapper.getBannerView()).getChildAt(0);
        }

        void waitDisplayed(int times) throws Exception {
            // Waits for an exact count, so an extra display would keep the condition false.
            SdkTestSupport.waitUntil("displayed " + times, 30000, () -> displayed == times);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        sdk.serveImages();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        // The layout becomes the content view, so views added to it are attached and can report
        // isShown.
        activity.setContentView(layout);

        JSONObject answer = sdk.config();
        JSONObject ads = answer.getJSONObject("data").getJSONObject("ads_config");
        // fallback lists three affs under init_number 1, tried in turn; retry has one aff that
        // fails at first and reload_times 1.
        ads.put("banner", new JSONObject()
                .put("bottom", position(-1, 0, aff("facebook", "aff_key", "fb_bottom")))
                .put("fallback", position(1, 0, aff("vk", "aff_key", "not_a_slot"),
                        aff("admob", "aff_key", ""), aff("gdt", "app_id", "gdt_app", "placement_id", "gdt_pos")))
                .put("retry", position(1, 1, aff("vk", "aff_key", "not_a_slot"))));
        for (String[] network : NETWORKS) {
            // Each row of NETWORKS becomes a position named only_ plus the row's first entry, and
            // the rest are key and value pairs, so a row with five entries gives an aff with two
            // pairs.
            ads.getJSONObject("banner").put("only_" + network[0], position(-1, 0, aff(network[0], java.util.Arrays.copyOfRange(network, 1, network.length))));
        }
        // mrec has init_number 2 with two affs, so both load.
        ads.put("rectangle", new JSONObject()
                .put("mrec", position(2, 0, aff("applovin", "sdk_key", "lovin_key"), aff("amazon", "app_key", "amazon_key"))));
        sdk.serveConfig(answer, "US");
        // serveConfig comes first, so the answer is in place when init asks for the config.
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
    }

    /** Each banner network with the ids it needs. */
    private static final String[][] NETWORKS = {
            {"admob", "aff_key", "ca-app-pub-0000/2"}, {"facebook", "aff_key", "fb_only"}, {"vk", "aff_key", "42"},
            {"applovin", "sdk_key", "lovin_key"}, {"amazon", "app_key", "amazon_key"},
            {"unity", "aff_key", "1000", "placement_id", "banner"}, {"gdt", "app_id", "gdt_app", "placement_id", "gdt_pos"},
            {"toutiao", "app_id", "tt_app", "slot_id", "tt_slot"}};

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static JSONObject position(int initNumber, int reloadTimes, JSONObject... affs) throws Exception {
        // The affs keep the order of the arguments, which is the order the fallback test relies
        // on.
        return new JSONObject().put("init_number", initNumber).put("reload_times", reloadTimes)
                .put("affs", new JSONArray(java.util.Arrays.asList(affs)));
    }

    private static JSONObject aff(String name, String... keysAndValues) throws Exception {
        JSONObject aff = new JSONObject().put("aff_name", name).put("aff_ttl", 3600);
        // Arguments are read in pairs, key then value; an odd count would throw at keysAndValues[i
        // + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) aff.put(keysAndValues[i], keysAndValues[i + 1]);
        return aff;
    }

    @Test
    public void aBannerAndARectangleAreShownAndAClickReachesTheApp() throws Exception {
        // Both are asked for before the config has arrived.
        Banner banner = new Banner("bottom");
        Banner rectangle = new Banner("mrec");
        // Right after construction there is no view yet, as the wrapper was made before the config
        // answer came in.
        assertNull(banner.wrapper.getBannerView());

        banner.waitDisplayed(1);
        rectangle.waitDisplayed(1);
        // The listener added the view on display, so its parent is that very layout.
        assertSame(layout, banner.wrapper.getBannerView().getParent());
        assertEquals("com.facebook.ads.AdView", banner.adView().getClass().getName());
        assertTrue(banner.adView().isShown());
        // With init_number 2 both rectangle affs load; the first to answer is shown.
        assertTrue(rectangle.adView().getClass().getName().matches("com\\.(applovin\\.adview\\.AppLovinAdView|amazon\\.device\\.ads\\.AdLayout)"));

        // Only the banner's listener may count the click; the rectangle has its own listener and
        // stays at zero.
        assertTrue(shadowOf(banner.adView()).checkedPerformClick());
        SdkTestSupport.waitUntil("the click", 1000, () -> banner.clicked == 1);
        assertEquals(0, rectangle.clicked);
    }

    @Test
    public void eachOfTheEightNetworksGivesAViewWhoseClickReachesTheApp() throws Exception {
        Banner[] banners = new Banner[NETWORKS.length];
        // All eight wrappers are created first, then each is awaited in turn.
        for (int i = 0; i < NETWORKS.length; i++) banners[i] = new Banner("only_" + NETWORKS[i][0]);
        for (Banner banner : banners) banner.waitDisplayed(1);
        for (int i = 0; i < NETWORKS.length; i++) {
            // Amazon's banner has no click event.
            boolean hasClick = !NETWORKS[i][0].equals("amazon");
            // The expected result of checkedPerformClick depends on the network: true where its
            // view has a click handler, false for the one that has none.
            assertEquals(NETWORKS[i][0], hasClick, shadowOf(clickable(banners[i].adView())).checkedPerformClick());
        }
        // Gives the click events time to arrive before the counts are read.
        SdkTestSupport.pass(500);
        for (int i = 0; i < NETWORKS.length; i++) {
            // Each listener must count only the click on its own banner: one, or zero where no
            // click was possible.
            assertEquals(NETWORKS[i][0], NETWORKS[i][0].equals("amazon") ? 0 : 1, banners[i].clicked);
        }
    }

    /** The view that takes the click: the network's view, or the first clickable one in it. */
    private static View clickable(View view) {
        // A view with a listener, or a view with no children, is taken as it is.
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) return view;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Depth first, and the first child subtree that yields a view with a listener wins.
            // For a group whose first child is a plain leaf and whose second child has a listener,
            // the second child is returned.
            View child = clickable(group.getChildAt(i));
            if (child.hasOnClickListeners()) return child;
        }
        // With no listener anywhere below, the group itself is returned, and the caller's click
        // result shows that.
        return view;
    }

    @Test
    public void aFailingNetworkFallsBackToTheNextInOrder() throws Exception {
        Banner banner = new Banner("fallback");
        // vk answers no ad at once, admob rejects its empty key without answering and is given up
        // after 60 s, then gdt loads.
        SdkTestSupport.pass(30000);
        // After 30 s the first aff has failed and the second is still pending, so there is no view
        // yet.
        assertNull(banner.wrapper.getBannerView());
        // The remaining wait goes past the 60 s point at which the second aff is given up, leaving
        // the third to load.
        SdkTestSupport.waitUntil("gdt's banner", 40000, () -> banner.displayed == 1);
        assertEquals("com.qq.e.ads.banner.BannerView", banner.adView().getClass().getName());

        // A position whose only network fails is loaded again reload_times times, after the
        // config's retry wait (1 s): here the network has come back by then.
        Banner retry = new Banner("retry");
        // The key change below has to be made on the config object the SDK reads, so that object
        // must exist first.
        SdkTestSupport.waitUntil("the config", 30000, () -> OnlineConfig.getInstance().getBannerConfig(AdType.BANNER + "_retry") != null);
        SdkTestSupport.pass(500);
        // Half a second after the config, before the 1 s retry wait ends, there is still no
        // banner.
        assertNull(retry.wrapper.getBannerView());
        // The live config's aff gets the key NETWORKS uses for the same aff name, so the reload
        // can succeed.
        OnlineConfig.getInstance().getBannerConfig(AdType.BANNER + "_retry").getAffInfoList().get(0).affKey = "42";
        retry.waitDisplayed(1);
        assertEquals("com.my.target.ads.MyTargetView", retry.adView().getClass().getName());
    }

    @Test
    public void aHiddenBannerReportsHiddenAndIsDisplayedWhenShown() throws Exception {
        Banner banner = new Banner("bottom");
        // Hidden before any load, so the load has to respect the flag.
        banner.wrapper.setBannerHide(true);
        assertTrue(banner.wrapper.isBannerHidden());

        // Loaded while hidden: the view is there but not displayed.
        SdkTestSupport.waitUntil("the view", 30000, () -> banner.wrapper.getBannerView() != null);
        SdkTestSupport.pass(500);
        assertEquals(0, banner.displayed);
        // Because onDisplayed did not run, the listener has not added the view to the layout
        // either.
        assertEquals(View.GONE, banner.wrapper.getBannerView().getVisibility());

        banner.wrapper.setBannerHide(false);
        assertFalse(banner.wrapper.isBannerHidden());
        // Unhiding calls onDisplayed at once, and the listener then attaches the view, which is
        // why it is shown.
        assertEquals(1, banner.displayed);
        assertTrue(banner.adView().isShown());

        banner.wrapper.setBannerHide(true);
        assertTrue(banner.wrapper.isBannerHidden());
        assertFalse(banner.adView().isShown());
        banner.wrapper.setBannerHide(false);
        // Each unhide counts as a display, so the second one brings the count to 2.
        assertEquals(2, banner.displayed);
    }

    @Test
    public void destroyReleasesTheView() throws Exception {
        Banner banner = new Banner("bottom");
        banner.waitDisplayed(1);
        View container = banner.wrapper.getBannerView();
        View adView = banner.adView();

        banner.wrapper.destroy();
        // destroy clears the wrapper's view and detaches both the container and the network's
        // view, leaving the layout empty.
        assertNull(banner.wrapper.getBannerView());
        assertNull(container.getParent());
        assertNull(adView.getParent());
        assertEquals(0, layout.getChildCount());
        // A click on the released view must not reach the app's listener.
        adView.performClick();
        SdkTestSupport.pass(500);
        assertEquals(0, banner.clicked);
    }

    @Test
    public void gdtsBannerAnswersTheLatestLoadAndIsReleasedByDestroy() throws Exception {
        // The adapter is used alone, without a wrapper, with an AdConfig2 built by hand instead of
        // one from the config.
        GdtBannerAdapter adapter = GdtBannerAdapter.newInstance(activity);
        AdConfig2 aff = new AdConfig2(AdType.BANNER);
        aff.affName = "gdt";
        aff.appId = "gdt_app";
        aff.placementId = "gdt_pos";
        adapter.setAffInfo(aff);
        java.util.List<String> answers = new java.util.ArrayList<>();
        adapter.setListener(() -> answers.add("clicked"));
        // Two loads 200 ms apart: each callback must be answered, in order, and neither may fail.
        for (String load : new String[]{"first", "second"}) {
            adapter.loadAd(new BannerLoadCallback() {
                public void onLoaded() { answers.add(load + " loaded"); }
                public void onError(String message) { answers.add(load + " failed"); }
            });
            SdkTestSupport.pass(200);
        }
        assertEquals(java.util.List.of("first loaded", "second loaded"), answers);

        View view = adapter.getView();
        adapter.destroy();
        // After destroy the adapter's view must not pass a click to the listener set on it.
        view.performClick();
        assertEquals(2, answers.size());
    }
}
