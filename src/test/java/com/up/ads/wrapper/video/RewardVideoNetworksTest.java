/*
 * Drives the rewarded-video SDK end to end under Robolectric. Most tests serve a config through
 * SdkTestSupport, start the SDK with RewardVideoTests.start until the expected number of networks
 * is ready, then show through RewardVideoAdWrapper and check the app's Events and the tracked show
 * events. Other tests call single adapters directly, with a Loads callback, to check reloads and
 * how two adapters of one network share that network's SDK listener. The bidding tests check the
 * request bodies that reached the test server and that its answers reorder the shows. setUp builds
 * fresh state for each test and tearDown stops it.
 */
package com.up.ads.wrapper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.UnityAds;
import com.up.ads.SdkTestSupport;
import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.ListenerHolder;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.reward.IronSourceRewardVideoAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.adapter.reward.OneWayRewardVideoAdapter;
import com.up.ads.adapter.reward.UnityRewardVideoAdapter;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.load.LoadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.maio.sdk.android.MaioAds;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 5 over the networks: each rewarded network loads through its stand-in and shows, in the show
 * order; Facebook's bids and the server's call auction rank the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoNetworksTest {
    /**
     * The temporary folder is the root handed to SdkTestSupport, so each test gets its own files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt in setUp for each test; the config, the test server and the tracked events are all
     * read through it.
     */
    private SdkTestSupport sdk;
    private Activity activity;

    /** Each network's aff, with the ids its stand-in answers for. */
    private static final String[] AFFS = {
            "{'aff_name':'admob','ad_unit_id':'ca-app-pub-0000/2'}",
            "{'aff_name':'admob_new','app_id':'ca-app-pub-0000~1','ad_unit_id':'ca-app-pub-0000/3'}",
            "{'aff_name':'adcolony','app_id':'adc_app','zone_id':'vz1','adcolony_ids':'vz1'}",
            "{'aff_name':'applovin','sdk_key':'lovin_key','zone_id':'lovin_zone'}",
            "{'aff_name':'chartboost','app_id':'cb_app','app_sign':'cb_sign','location':'Default'}",
            "{'aff_name':'facebook','aff_key':'100_300'}",
            "{'aff_name':'gdt','app_id':'gdt_app','placement_id':'gdt_pos'}",
            "{'aff_name':'ironsource','app_key':'is_app','placement_id':'0'}",
            "{'aff_name':'maio','media_id':'maio_media','zone_id':'maio_media'}",
            "{'aff_name':'mobvista','app_id':'mtg_app','app_key':'mtg_key','ad_unit_id':'mtg_unit','reward_id':'1'}",
            "{'aff_name':'nend','api_key':'nend_key','spot_id':802}",
            "{'aff_name':'oneway','publisher_id':'ow_pub'}",
            "{'aff_name':'playableads','app_key':'pl_app'}",
            "{'aff_name':'playable_inner_promotion','app_key':'pl_inner'}",
            "{'aff_name':'toutiao','app_id':'tt_app','slot_id':'tt_slot'}",
            "{'aff_name':'unity','app_key':'1000','placement_id':'rewardedVideo'}",
            "{'aff_name':'vk','aff_key':'12345','app_key':'12345'}",
            "{'aff_name':'vungle','app_id':'vungle_app','placement_id':'VIDEO-1'}"};

    @Before
    public void setUp() throws Exception {
        // Called before the new SdkTestSupport is built, so the new one starts from whatever
        // process-wide state freshProcess resets, not from what the previous test left.
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        // setup() takes the Activity through create, start and resume, so the SDK is started on a
        // live screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void everyNetworkLoadsAndShowsInTheShowOrder() throws Exception {
        // Builds the body of show_order from AFFS, numbered from 1 in array order, so the expected
        // show sequence is simply the array order.
        StringBuilder order = new StringBuilder();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AFFS.length; i++) {
            // The affs are written with single quotes; swapping them for double quotes makes valid
            // JSON before aff_name is read.
            String name = new JSONObject(AFFS[i].replace('\'', '"')).getString("aff_name");
            names.add(name);
            // Adds a comma before every entry but the first: i=0 gives '1':'admob' and i=1 then
            // appends ,'2':'admob_new'.
            order.append(i == 0 ? "" : ",").append("'").append(i + 1).append("':'").append(name).append("'");
        }
        // The two playable networks need a playable ad on the server before the SDK starts, or
        // they would never become ready.
        RewardVideoTests.servePlayable(sdk);
        sdk.serveConfig(RewardVideoTests.config(sdk, "{'show_order':{" + order + "}}", AFFS), "US");
        // Waits until all 18 affs are ready, so each show in the loop below has an ad loaded.
        RewardVideoTests.start(activity, AFFS.length);

        RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(activity);
        RewardVideoTests.Events app = new RewardVideoTests.Events();
        wrapper.setUpVideoAdListener(app);
        for (int i = 0; i < names.size(); i++) {
            // The lambdas need an effectively final value; shows is how many closes and tracked
            // shows must exist after this pass, e.g. 3 on the third pass.
            final int shows = i + 1;
            // The network's name is the failure message, so a failed check names the network that
            // was not ready.
            assertTrue(names.get(i), wrapper.isReady());
            wrapper.show("level_" + shows);
            // A playable network opens its own screen, which the test must play and close; the
            // loop gives the other networks no user step.
            if (names.get(i).startsWith("playable")) {
                RewardVideoTests.playPlayable(activity, true);
            }
            // Both the app's close callback and the tracked show event are awaited, so get(i)
            // below exists when it is read.
            SdkTestSupport.waitUntil(names.get(i) + " closed", 5000, () -> app.count("closed") == shows);
            SdkTestSupport.waitUntil(names.get(i) + " tracked", 5000, () -> RewardVideoTests.shown(sdk).size() == shows);
            // The i-th tracked show must be the i-th network of the show order.
            assertEquals(names.get(i), RewardVideoTests.shown(sdk).get(i));
        }
        List<String> expected = new ArrayList<>();
        // Each show must give exactly displayed, reward and closed, in that order; comparing whole
        // lists also rules out any extra callback such as clicked or noReward.
        for (String name : names) expected.addAll(Arrays.asList("displayed", "reward", "closed"));
        assertEquals(expected, app.events);
    }

    @Test
    public void networksWithARewardCallbackRewardAVideoWatchedToItsEnd() throws Exception {
        // min_reward_time is far longer than the videos: only the networks' own reward counts.
        String[] affs = {"{'aff_name':'admob_new','ad_unit_id':'ca-app-pub-0000/3'}",
                "{'aff_name':'applovin','sdk_key':'lovin_key'}", // no zone: the default zone's ad
                "{'aff_name':'ironsource','app_key':'is_app','placement_id':'is_reward'}", // "0" is shown once per process
                "{'aff_name':'mobvista','app_id':'mtg_app','app_key':'mtg_key','ad_unit_id':'mtg_unit','reward_id':'1'}"};
        // The position fields and the affs are put into the served config's rewarded_video
        // position by RewardVideoTests.config.
        sdk.serveConfig(RewardVideoTests.config(sdk, "{'min_reward_time':3600,'show_order':{'1':'admob_new','2':'applovin',"
                + "'3':'ironsource','4':'mobvista'}}", affs), "US");
        RewardVideoTests.start(activity, affs.length);

        RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(activity);
        RewardVideoTests.Events app = new RewardVideoTests.Events();
        wrapper.setUpVideoAdListener(app);
        // showAndClose waits for each close before the next show starts.
        for (int i = 0; i < affs.length; i++) RewardVideoTests.showAndClose(wrapper, app, "level_" + i);
        // One reward per network: 4 shows must give 4 rewards.
        assertEquals(affs.length, app.count("reward"));
    }

    @Test
    public void aShowFromALaterActivityIsOnThatActivity() throws Exception {
        String[] affs = {"{'aff_name':'oneway','publisher_id':'ow_pub'}",
                "{'aff_name':'chartboost','app_id':'cb_app','app_sign':'cb_sign','location':'Default'}"};
        // The config order puts oneway first and chartboost second.
        sdk.serveConfig(RewardVideoTests.config(sdk, "{'show_order':{'1':'oneway','2':'chartboost'}}", affs), "US");
        RewardVideoTests.start(activity, affs.length);

        // The game has moved on to its next screen: the Activity of the start has finished.
        activity.finish();
        // The wrapper is built on a second Activity, not the one the SDK was started with.
        RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(Robolectric.buildActivity(Activity.class).setup().get());
        RewardVideoTests.Events app = new RewardVideoTests.Events();
        wrapper.setUpVideoAdListener(app);
        for (int i = 0; i < affs.length; i++) RewardVideoTests.showAndClose(wrapper, app, "level_" + i);
        // Both shows are tracked, in config order, after the first Activity has finished.
        assertEquals(Arrays.asList("oneway", "chartboost"), RewardVideoTests.shown(sdk));
    }

    /** What an adapter's load answers. */
    private static class Loads implements LoadCallback<Object> {
        /**
         * Keys of successful loads in arrival order; errors and bids are dropped, so a failed load
         * shows only as a missing entry.
         */
        final List<Object> loaded = new ArrayList<>();
        public void onLoaded(Object key) { loaded.add(key); }
        public void onError(Object key, String error) { }
        public void onBidded(Object key, double amount) { }
    }

    /**
     * Builds an adapter's AdConfig2 straight from an aff, copying only the fields these adapter
     * tests use; optString with a null default leaves any absent field null.
     */
    private static AdConfig2 aff(String json) throws Exception {
        JSONObject aff = new JSONObject(json.replace('\'', '"'));
        AdConfig2 info = new AdConfig2(AdType.REWARDVIDEO);
        info.affName = aff.getString("aff_name");
        info.appKey = aff.optString("app_key", null);
        info.placementId = aff.optString("placement_id", null);
        info.mediaId = aff.optString("media_id", null);
        info.zoneId = aff.optString("zone_id", null);
        info.publisherId = aff.optString("publisher_id", null);
        return info;
    }

    @Test
    public void oneWayLoadsAgainAfterItsAdIsShown() throws Exception {
        OneWayRewardVideoAdapter oneWay = OneWayRewardVideoAdapter.newInstance(activity);
        oneWay.setAdInfo(aff("{'aff_name':'oneway','publisher_id':'ow_pub'}"));
        Loads loads = new Loads();
        oneWay.load(loads);
        // The pause lets the first load finish before the ad is shown.
        SdkTestSupport.pass(500);
        oneWay.show();
        SdkTestSupport.pass(500);
        // Loads again after the show, with the same callback.
        oneWay.load(loads);
        SdkTestSupport.pass(500);
        // Two entries mean each of the two loads reported success.
        assertEquals(2, loads.loaded.size());
    }

    /** Loads a second adapter of the network while the first one's SDK init is on its way. */
    private void secondLoad(AdBaseAdapter first, String firstAff, AdBaseAdapter second, String secondAff) throws Exception {
        Loads firstLoads = new Loads(), secondLoads = new Loads();
        first.setAdInfo(aff(firstAff));
        // The second load starts right after the first, without waiting, so it runs while the
        // first one's SDK init is still going.
        first.load(firstLoads);
        second.setAdInfo(aff(secondAff));
        second.load(secondLoads);
        SdkTestSupport.pass(1000);
        // Only the second adapter's key must have been heard, and only once.
        assertEquals(Arrays.asList(second.getAdInfo().getKey()), secondLoads.loaded);
    }

    @Test
    public void aSecondAdapterHearsItsOwnLoadFromTheSdkListenerOfTheFirst() throws Exception {
        // The stand-ins start as in a new process: no SDK started.
        for (Object[] field : new Object[][]{{UnityAds.class, "initialized"}, {IronSource.class, "rewardedVideoAvailable"},
                {MaioAds.class, "initialized"}}) {
            // The fields are static, so set takes null as its target; setAccessible lets a private
            // field be written.
            Field flag = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            flag.setAccessible(true);
            flag.set(null, false);
        }
        // Each SDK reports its readiness for "rewardedVideo", instance "0" and zone "maio_media".
        secondLoad(UnityRewardVideoAdapter.create(activity), "{'aff_name':'unity','app_key':'1000','placement_id':'p_first'}",
                UnityRewardVideoAdapter.create(activity), "{'aff_name':'unity','app_key':'1000','placement_id':'rewardedVideo'}");
        // Both IronSource adapters are kept in variables because the listener check at the end
        // needs them again.
        IronSourceRewardVideoAdapter ironSource = IronSourceRewardVideoAdapter.create(activity);
        IronSourceRewardVideoAdapter second = IronSourceRewardVideoAdapter.create(activity);
        secondLoad(ironSource, "{'aff_name':'ironsource','app_key':'is_app','placement_id':'i_first'}",
                second, "{'aff_name':'ironsource','app_key':'is_app','placement_id':'0'}");
        MaioRewardVideoAdapter maio = MaioRewardVideoAdapter.newInstance(activity);
        secondLoad(maio, "{'aff_name':'maio','media_id':'maio_media','zone_id':'z_first'}",
                MaioRewardVideoAdapter.newInstance(activity), "{'aff_name':'maio','media_id':'maio_media','zone_id':'maio_media'}");

        // The first IronSource adapter's end leaves the second one its listener.
        BaseAdListener listener = (BaseAdListener) Proxy.newProxyInstance(BaseAdListener.class.getClassLoader(),
                new Class<?>[]{BaseAdListener.class}, (proxy, method, args) -> null);
        // The second adapter's listener is set before the first adapter is destroyed.
        second.setBaseListener(listener);
        ironSource.destroy();
        // After the first adapter's destroy, the holder must return exactly the second adapter's
        // listener object.
        assertSame(listener, ListenerHolder.getIronSourceListener());
    }

    /**
     * Shared by the bidding tests; vungle's placement and facebook's aff_key reappear in the
     * bidding keys vungle_VIDEO-1 and facebook_rd_100_300.
     */
    private static final String VUNGLE = "{'aff_name':'vungle','app_id':'vungle_app','placement_id':'VIDEO-1'}";
    private static final String FACEBOOK = "{'aff_name':'facebook','aff_key':'100_300'}";

    /** The config with these fields added to its data. */
    private JSONObject withData(JSONObject answer, String fields) throws Exception {
        // withData merges the given top-level fields into the config's data object; put replaces a
        // key that is already there, and the same object is returned.
        JSONObject add = new JSONObject(fields.replace('\'', '"'));
        for (java.util.Iterator<String> keys = add.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.getJSONObject("data").put(key, add.get(key));
        }
        return answer;
    }

    /**
     * A new wrapper shows the given number of ads, each waited to its close, then the tracked show
     * events are awaited, so the returned names are in show order.
     */
    private List<String> showAll(int shows) throws Exception {
        RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(activity);
        RewardVideoTests.Events app = new RewardVideoTests.Events();
        wrapper.setUpVideoAdListener(app);
        for (int i = 0; i < shows; i++) RewardVideoTests.showAndClose(wrapper, app, "level_" + i);
        SdkTestSupport.waitUntil("the shows tracked", 5000, () -> RewardVideoTests.shown(sdk).size() == shows);
        return RewardVideoTests.shown(sdk);
    }

    @Test
    public void facebookBidsAndTheBiddingServerRanksTheAds() throws Exception {
        // The bidding answer lists facebook before vungle; it is served before start so it is
        // waiting when the SDK asks.
        sdk.serve("bidding", "{\"d\":[\"facebook_rd_100_300\",\"vungle_VIDEO-1\"]}");
        // new_bidding_open goes into data, next to ads_config, not into the position.
        sdk.serveConfig(withData(RewardVideoTests.config(sdk, "{}", VUNGLE, FACEBOOK), "{'new_bidding_open':1}"), "US");
        RewardVideoTests.start(activity, 2);

        // Facebook's bid went to the bidding server with the position's ads; it won, so it loaded
        // from its bid and shows first.
        JSONObject bidding = new JSONObject(sdk.server.requests.stream()
                .filter(r -> r.uri.equals("/bidding") && r.body.contains("\"rewarded\"")).findFirst().get().body);
        // The entry at index 1 must carry price 1.0 and the one at index 0 price -1.0; the delta
        // of 0 demands exact values.
        assertEquals(1.0, bidding.getJSONArray("ads").getJSONObject(1).getDouble("price"), 0);
        assertEquals(-1.0, bidding.getJSONArray("ads").getJSONObject(0).getDouble("price"), 0);
        // The config lists vungle first, so facebook showing first can only come from the bidding
        // answer's order.
        assertEquals(Arrays.asList("facebook", "vungle"), showAll(2));
    }

    @Test
    public void facebookBidsThroughTheCallAuction() throws Exception {
        // The call auction answers win to every bid.
        sdk.serve("auction_bid", "{\"result\":\"win\"}");
        // Replacing the closing brace adds a field inside the facebook aff: it becomes
        // {'aff_name':'facebook','aff_key':'100_300','open_i_b':1}.
        sdk.serveConfig(RewardVideoTests.config(sdk, "{}", FACEBOOK.replace("}", ",'open_i_b':1}")), "US");
        RewardVideoTests.start(activity, 1);

        // Exactly one auction_bid request must have been made.
        assertEquals(1, sdk.requests("/auction_bid"));
        // The query must carry type=f and facebook's key, and the body "f":1.
        assertTrue(sdk.server.requests.stream().anyMatch(r -> r.uri.startsWith("/auction_bid?") && r.uri.contains("type=f")
                && r.uri.contains("key=100_300") && r.body.contains("\"f\":1")));
        assertEquals(Arrays.asList("facebook"), showAll(1));
    }

    @Test
    public void theCallAuctionRanksTheCachedAds() throws Exception {
        // The ad unit mtg_auction makes this aff's loaded key mobvista_mtg_auction, which is
        // looked up below.
        String mobvista = "{'aff_name':'mobvista','app_id':'mtg_app','app_key':'mtg_key','ad_unit_id':'mtg_auction','reward_id':'1'}";
        // The auction flags, its delay and the aws_config all go into data, not into the position.
        sdk.serveConfig(withData(RewardVideoTests.config(sdk, "{}", VUNGLE, FACEBOOK, mobvista),
                "{'call_auction':1,'call_auction_s3':1,'call_auction_delay':5,'aws_config':{'aws_bucket':'b','aws_path':'p',"
                        + "'aws_key':'k','aws_policy':'po','aws_signature':'s'}}"), "US");
        RewardVideoTests.start(activity, 3);

        // Facebook and Mintegral keep their ad objects: both are checked and put to the server's
        // auction, which ranks Mintegral first.
        String facebookId = LoadManager.getInstance().getLoadedAdapter("facebook_rd_100_300").getRequestId();
        // Request ids are known only once the ads have loaded, so the auction answer is served
        // after start; it ranks mobvista's id before facebook's.
        String mobvistaId = LoadManager.getInstance().getLoadedAdapter("mobvista_mtg_auction").getRequestId();
        sdk.serve("auction", "{\"d\":[\"" + mobvistaId + "\",\"" + facebookId + "\"]}");
        // Waits up to 10 seconds for exactly one auction request.
        SdkTestSupport.waitUntil("the auction", 10000, () -> sdk.requests("/auction") == 1);
        JSONObject auction = new JSONObject(sdk.server.requests.stream().filter(r -> r.uri.equals("/auction")).findFirst().get().body);
        // Two ads are put to the auction, so vungle is not among them.
        assertEquals(2, auction.getJSONArray("d").length());
        Thread.sleep(500); // the answer is read on a work thread
        // Once Mintegral has shown, one ranked ad is left: the config's order decides again.
        assertEquals(Arrays.asList("mobvista", "vungle", "facebook"), showAll(3));
    }
}
