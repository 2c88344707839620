/*
 * Starts the SDK with UPAdsSdk.init inside Robolectric against a local HTTP server whose answers
 * are files that SdkTestSupport writes. The tests then check how many requests the server counted,
 * the files and preferences the SDK left behind, and the state of its singletons. Each test begins
 * with freshProcess, and a test that starts the SDK a second time calls freshProcess again first.
 * Files and preferences survive that reset, so a later start sees what an earlier one cached.
 * start() returns only once every position's strategy reports all of its affs ready.
 */
package com.up.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.resource.ResourcePaths;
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

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Job 1: UPAdsSdk.init against the stand-in server, a second start from the cache, a failing
 * server, the zone and the config's age and version.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * Each test gets its own server root, so files served in one test are never answered in the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // This runs before the support object is built, so statics left by an earlier test in the
        // same JVM are cleared before anything new starts.
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        // The images are served before any start because the inner ads in config.json point at the
        // server's /img files.
        sdk.serveImages();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * A getter returns null while no config is parsed, and allLoaded treats that null as not
     * loaded yet.
     */
    private static List<AdConfigItem> positions() {
        OnlineConfig config = OnlineConfig.getInstance();
        return Arrays.<AdConfigItem>asList(config.getInterstitialConfig(AdType.INTERSTITIAL + "_main"),
                config.getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video"),
                config.getExitConfig(AdType.EXIT + "_exit_ads"));
    }

    /** Every position's strategy has all its affs ready. */
    private static boolean allLoaded() {
        for (AdConfigItem position : positions()) {
            if (position == null) return false;
            HashSet<String> names = new HashSet<>();
            for (AdConfig2 aff : position.getAffInfoList()) names.add(aff.affName);
            // Sets are compared, so the order of the aff list and any duplicate names in it don't
            // matter.
            if (!RequestStrategyFactory.create(position).getReadyAffNames().equals(names)) return false;
        }
        return true;
    }

    private void start() throws Exception {
        // The Auto zone makes the SDK ask /ip for the country, so a start counts one /ip request
        // unless the zone is already cached.
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        // The limit is 60000 ms on Robolectric's clock, reached in 100 ms steps; waitUntil also
        // gives up after 60 real seconds.
        SdkTestSupport.waitUntil("every position loaded", 60000, SdkStartTest::allLoaded);
    }

    @Test
    public void startFetchesCachesParsesAndPreloadsEveryPosition() throws Exception {
        sdk.serveConfig(sdk.config(), "US");

        start();

        assertEquals(1, sdk.requests("/ip"));
        assertEquals(1, sdk.requests("/config"));
        assertTrue(new File(activity.getFilesDir(), "online_config").isFile());
        // This fetch time is what the age check in aNewVersionOrADayOldCacheIsFetchedAgain moves
        // back.
        assertTrue(SpHelper.getLong(activity, "key_config_load_mills") > 0);
        assertEquals("1", SettingsManager.getInstance().getVersion());
        for (AdConfigItem position : positions()) {
            for (AdConfig2 aff : position.getAffInfoList()) {
                // The key serves as the assertion's message too, so a failure names the aff that
                // has no adapter.
                assertNotNull(aff.buildKey(), LoadManager.getInstance().getLoadedAdapter(aff.buildKey()));
            }
        }
        SdkTestSupport.waitUntil("the init event", 5000, () -> sdk.tracked("_NEW_SDK_INIT").size() == 1);
        // cdn_img: the inner ads' images are fetched into the resource cache.
        SdkTestSupport.waitUntil("the images cached", 5000, () -> ResourcePaths.hasCache(sdk.server.url() + "/img/icon.png"));
    }

    @Test
    public void secondStartReadsTheCacheAndOnlyChecksTheVersion() throws Exception {
        // The config turns the split bundle loading off, so the second start takes the other path,
        // and the app report off.
        JSONObject answer = sdk.config();
        answer.getJSONObject("data").put("disable_load_dex_opt", 1).put("disable_app_report", 1);
        sdk.serveConfig(answer, "US");
        start();

        SdkTestSupport.freshProcess();
        // requests counts every request, answered or not, so /config staying at 1 proves the
        // second start never fetched and read the file cache instead.
        sdk.remove("config");
        start();
        // The version check comes after start() has returned, so the test waits for it on the
        // clock.
        SdkTestSupport.waitUntil("the version check", 5000, () -> sdk.requests("/config_version") == 1);

        assertEquals(1, sdk.requests("/ip"));
        assertEquals(1, sdk.requests("/config"));
        assertFalse(OnlineConfig.getInstance().appReportEnabled);
    }

    @Test
    public void aNewVersionOrADayOldCacheIsFetchedAgain() throws Exception {
        JSONObject answer = sdk.config();
        sdk.serveConfig(answer, "US");
        start();

        // A new version on the server: the version check leads to a fetch.
        answer.getJSONObject("data").put("ver", "2");
        // serveConfig also rewrites config_version from data.ver, so the check now answers "2" and
        // differs from the cached "1".
        sdk.serveConfig(answer, "US");
        SdkTestSupport.freshProcess();
        start();
        SdkTestSupport.waitUntil("the new config", 5000, () -> "2".equals(SettingsManager.getInstance().getVersion()));
        assertEquals(1, sdk.requests("/config_version"));
        // The count is 2: one fetch from the first start and one after the version differed.
        assertEquals(2, sdk.requests("/config"));

        // A cache older than 24 hours is fetched without asking for the version.
        SpHelper.putLong(activity, "key_config_load_mills", System.currentTimeMillis() - 86400001L);
        SdkTestSupport.freshProcess();
        start();
        SdkTestSupport.waitUntil("the fetch", 5000, () -> sdk.requests("/config") == 3);
        // config_version is still 1, which shows this start skipped the version check.
        assertEquals(1, sdk.requests("/config_version"));
    }

    @Test
    public void aFailingServerIsAskedAgainAfter1And4And16Seconds() throws Exception {
        // Nothing is served for this test, so every /config request fails; the Foreign zone needs
        // no /ip lookup.
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        SdkTestSupport.waitUntil("the first fetch", 60000, () -> sdk.requests("/config") == 1);

        // 900 ms falls short of the 1 s delay, so no retry has happened yet.
        SdkTestSupport.pass(900);
        assertEquals(1, sdk.requests("/config"));
        SdkTestSupport.waitUntil("retry 1", 3000, () -> sdk.requests("/config") == 2);
        // 3500 ms after retry 1 falls short of the 4 s delay.
        SdkTestSupport.pass(3500);
        assertEquals(2, sdk.requests("/config"));
        SdkTestSupport.waitUntil("retry 2", 3000, () -> sdk.requests("/config") == 3);
        SdkTestSupport.waitUntil("retry 3", 20000, () -> sdk.requests("/config") == 4);
        // 30 more seconds bring no fourth retry, so the retries stop after three.
        SdkTestSupport.pass(30000);
        assertEquals(4, sdk.requests("/config"));
        assertTrue(OnlineConfig.getInstance().getInterstitialConfigs().isEmpty());
    }

    @Test
    public void theZoneComesFromTheIpLookupOnceThenFromTheCache() throws Exception {
        sdk.serveConfig(sdk.config(), "CN");
        start();
        // A "CN" answer makes the zone domestic.
        assertFalse(UPAdsSdk.sIsIpForeign);
        assertEquals(1, sdk.requests("/ip"));

        // The server now says "US", but the restarted SDK stays domestic and sends no second
        // lookup, so the zone comes from its cache.
        sdk.serve("ip", "{\"country\":\"US\"}");
        SdkTestSupport.freshProcess();
        start();
        assertFalse(UPAdsSdk.sIsIpForeign);
        assertEquals(1, sdk.requests("/ip"));

        // A zone given by the app is kept without a lookup.
        SdkTestSupport.freshProcess();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        // This is asserted without waiting, so init sets the zone before it returns.
        assertTrue(UPAdsSdk.sIsIpForeign);
        assertTrue(SpHelper.getBoolean(activity, "key_ads_global_zone_foreign"));
        assertEquals(1, sdk.requests("/ip"));
    }

    @Test
    public void affsLeftOutOfANewConfigAreDropped() throws Exception {
        JSONObject answer = sdk.config();
        // A ttl of 1 makes the running SDK check the version again soon, with no restart.
        answer.getJSONObject("data").put("ttl", 1);
        sdk.serveConfig(answer, "US");
        start();
        // Indices 1 and 0 rely on config.json listing admob first and facebook second in
        // interstitial main.
        AdConfig2 facebook = OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_main").getAffInfoList().get(1);
        AdConfig2 admob = OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_main").getAffInfoList().get(0);
        assertNotNull(LoadManager.getInstance().getLoadedAdapter(facebook.buildKey()));

        // Version 2 has no facebook; the ttl's version check finds it.
        JSONArray affs = answer.getJSONObject("data").getJSONObject("ads_config").getJSONObject("interstitial")
                .getJSONObject("main").getJSONArray("affs");
        // answer is mutated and then served again, so the removed entry and the new ver go out
        // together.
        affs.remove(1);
        answer.getJSONObject("data").put("ver", "2");
        sdk.serveConfig(answer, "US");
        // The wait advances the clock, and that is what lets the ttl check fire.
        SdkTestSupport.waitUntil("facebook dropped", 5000, () -> LoadManager.getInstance().getLoadedAdapter(facebook.buildKey()) == null);
        assertEquals("2", SettingsManager.getInstance().getVersion());
        assertNotNull(LoadManager.getInstance().getLoadedAdapter(admob.buildKey()));
    }
}
