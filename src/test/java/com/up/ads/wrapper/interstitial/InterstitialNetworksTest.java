/*
 * Loads and shows one interstitial for each network row in NETWORKS, each in its own position
 * "il_<name>", and checks the listener events per network and the _NEW_IL_SHOW reports in show
 * order. setUp points the playablead.server property at the local server and serves a playable ad,
 * with its zip archive, before the activity is built. When a show starts an activity, the test
 * runs that screen through its lifecycle to end the ad. A second test works on LoadManager's
 * loaded adapters directly. It covers an AppLovin aff with no zone, the used-up state of a shown
 * adapter, and the IronSource show events after a second adapter is destroyed.
 */
package com.up.ads.wrapper.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.interstitial.network.IronsourceInterstitialAdapter;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.tool.AccessPrivacyInfoManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each of the 13 interstitial networks loads and shows through the wrapper: the outside networks
 * through their stand-ins, the inner and playable ones through their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialNetworksTest {
    /**
     * Gives each test its own root directory; the playable archive is written under it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity activity;
    /**
     * Cleared for each network in the loop, so each assertion sees only that network's events.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        sdk.serveImages();
        // Points the playablead.server system property at the local server's url before
        // servePlayableAd and before init.
        System.setProperty("playablead.server", sdk.server.url());
        servePlayableAd();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpHelper.putInt(activity, "key_gdpr_status",
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal());
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** The playable-ads server's one ad, with its page. */
    private void servePlayableAd() throws Exception {
        // The archive's relative path matches the download_url below, which is the server's url
        // plus "/playable/res_il.zip".
        File archive = new File(folder.getRoot(), "playable/res_il.zip");
        archive.getParentFile().mkdirs();
        // try-with-resources closes the zip before archive.length() is read for file_size, so the
        // size is that of the finished file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            // The archive holds a single entry, index.html, with a minimal page.
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>play</body></html>".getBytes("UTF-8"));
        }
        sdk.serve("video_ads", new JSONObject().put("app_key", "demo").put("channel", "test").put("ads", new JSONArray()
                .put(new JSONObject().put("resource_id", "res_il").put("name", "res_il.zip").put("package_name", "com.promoted.game")
                        .put("download_url", sdk.server.url() + "/playable/res_il.zip").put("file_size", String.valueOf(archive.length()))
                        .put("expire_seconds", 3600).put("extras", new JSONObject().put("offer_id", "o1")))).toString());
    }

    /**
     * Each row holds an aff_name followed by key/value pairs, so a row has an odd length. For
     * example, the applovin row gives sdk_key=applovin_sdk and zone_id=z1. The count of rows (13)
     * is also the number of show reports expected.
     */
    private static final String[][] NETWORKS = {
            {"admob", "ad_unit_id", "ca-app-pub-0000/1"},
            {"amazon", "app_key", "amazon_app"},
            {"applovin", "sdk_key", "applovin_sdk", "zone_id", "z1"},
            {"chartboost", "app_id", "cb_app", "app_sign", "cb_sign", "location", "Default"},
            {"facebook", "aff_key", "100_200"},
            {"gdt", "app_id", "gdt_app", "placement_id", "gdt_pos"},
            {"inner", "aff_key", "inner_main"},
            {"ironsource", "app_key", "is_app", "placement_id", "0"},
            {"nend", "api_key", "nend_key", "spot_id", "3"},
            {"playableads", "app_key", "demo_il", "placement_id", "p1"},
            {"playable_inner_promotion", "app_key", "demo_rec"},
            {"toutiao", "app_id", "tt_app", "slot_id", "tt_slot"},
            {"toutiao_video", "app_id", "tt_app", "slot_id", "tt_video_slot"}};

    @Test
    public void everyNetworkLoadsAndShows() throws Exception {
        JSONObject answer = sdk.config();
        JSONObject positions = new JSONObject();
        for (String[] network : NETWORKS) {
            JSONObject aff = new JSONObject().put("aff_name", network[0]).put("aff_ttl", 3600);
            // Pairs are read two at a time from index 1; for
            // {"nend","api_key","nend_key","spot_id","3"}, i takes 1 and 3.
            for (int i = 1; i < network.length; i += 2) aff.put(network[i], network[i + 1]);
            positions.put("il_" + network[0], new JSONObject().put("affs", new JSONArray().put(aff)));
        }
        answer.getJSONObject("data").getJSONObject("ads_config").put("interstitial", positions);
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        // Only il_admob's config is awaited, since all positions arrive in the same answer.
        SdkTestSupport.waitUntil("the config", 30000,
                () -> OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_il_admob") != null);

        List<String> shown = new ArrayList<>();
        for (String[] network : NETWORKS) {
            events.clear();
            InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity, "il_" + network[0]);
            wrapper.setUpInterstitialAdListener(new UPInterstitialAdListener() {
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
                    events.add("displayed");
                }
            });
            // Each wrapper is loaded explicitly. The wait allows up to 70000 ms for any event, and
            // then exactly the success for this placement must be the only one.
            wrapper.load(new UPInterstitialLoadCallback() {
                @Override
                public void onLoadSuccessed(String placement) {
                    events.add("loaded " + placement);
                }

                @Override
                public void onLoadFailed(String placement) {
                    events.add("failed " + placement);
                }
            });
            SdkTestSupport.waitUntil(network[0] + " loaded", 70000, () -> !events.isEmpty());
            assertEquals(List.of("loaded il_" + network[0]), events);

            wrapper.show();
            // Waits 300 ms so that a network which opens its own activity has started it before
            // the check below.
            SdkTestSupport.pass(300);
            // The inner and playable ads show their own screens; closing them closes the ad.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A null intent means the network started no activity of its own.
            if (started != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                Robolectric.buildActivity(screen, started).setup().pause().stop().destroy();
            }
            SdkTestSupport.waitUntil(network[0] + " closed", 5000, () -> events.contains("closed"));
            // network[0] is the assertion message, so a failure names the network whose event
            // order differed.
            assertEquals(network[0], List.of("loaded il_" + network[0], "displayed", "closed"), events);
            shown.add(network[0]);
        }

        // Expects one _NEW_IL_SHOW report per row, in the same order as the shows; each aff_name
        // comes from URL-decoded __aff_info.
        SdkTestSupport.waitUntil("the reports", 5000, () -> sdk.tracked("_NEW_IL_SHOW").size() == NETWORKS.length);
        List<String> reported = new ArrayList<>();
        for (JSONObject params : sdk.tracked("_NEW_IL_SHOW")) {
            reported.add(new JSONObject(URLDecoder.decode(params.getString("__aff_info"), "UTF-8")).getString("aff_name"));
        }
        assertEquals(shown, reported);
    }

    @Test
    public void anAppLovinAdWithoutZoneLoadsAShownAdIsUsedUpAndAnotherAdaptersDestroyKeepsTheShowEvents() throws Exception {
        JSONObject answer = sdk.config();
        // Three positions with one aff each; the applovin aff has an sdk_key but no zone_id.
        answer.getJSONObject("data").getJSONObject("ads_config").put("interstitial", new JSONObject()
                .put("lovin", new JSONObject().put("affs", new JSONArray().put(new JSONObject().put("aff_name", "applovin").put("sdk_key", "applovin_sdk").put("aff_ttl", 3600))))
                .put("gdt", new JSONObject().put("affs", new JSONArray().put(new JSONObject().put("aff_name", "gdt").put("app_id", "gdt_app").put("placement_id", "gdt_pos").put("aff_ttl", 3600))))
                .put("is", new JSONObject().put("affs", new JSONArray().put(new JSONObject().put("aff_name", "ironsource").put("app_key", "is_app").put("placement_id", "0").put("aff_ttl", 3600)))));
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        SdkTestSupport.waitUntil("the config", 30000,
                () -> OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_lovin") != null);
        // The preload loads all three, AppLovin's default interstitial with no zone configured.
        String[] keys = {"applovin_", "gdt_gdt_pos", "ironsource_i_0"};
        // These are the keys LoadManager uses for the three: the applovin key ends at its
        // underscore because no zone is set, and the others carry their placement ids.
        SdkTestSupport.waitUntil("the preload", 20000, () -> java.util.Arrays.stream(keys).allMatch(key -> LoadManager.getInstance().getLoadedAdapter(key) != null));

        // A shown ad is not ready again before another load.
        for (String key : java.util.Arrays.copyOf(keys, 2)) {
            // copyOf(keys, 2) covers only applovin and gdt; the ironsource adapter is kept unshown
            // for the next part.
            AdBaseAdapter adapter = LoadManager.getInstance().getLoadedAdapter(key);
            assertTrue(key, adapter.isReady());
            adapter.show();
            assertFalse(key, adapter.isReady());
        }

        // IronSource's show events reach the shown adapter's listener though another adapter is destroyed.
        AdBaseAdapter shown = LoadManager.getInstance().getLoadedAdapter("ironsource_i_0");
        // Replaces the adapter's listener so that only opens and closes are recorded, in order.
        shown.setBaseListener(new BaseAdListener() {
            public void onAdOpened() { events.add("opened"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdClicked() { }
            public void onAdRewarded() { }
        });
        // A separate IronSource adapter is made and destroyed before the show; the shown adapter
        // must still receive its opened and closed events within 300 ms.
        IronsourceInterstitialAdapter.create(activity).destroy();
        shown.show();
        SdkTestSupport.pass(300);
        assertEquals(List.of("opened", "closed"), events);
    }
}
