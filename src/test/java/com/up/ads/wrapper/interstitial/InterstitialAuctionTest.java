/*
 * Starts the SDK on a position "main" whose config lists admob first and facebook second, and
 * checks which loaded ad the wrapper shows when a server ranking is switched on. answer() builds
 * the config, and start() serves it, calls init, and waits for the config and for both ads to
 * load. It also attaches a listener that writes "displayed" and "closed" into the shared events
 * list. show() then shows the ad, waits for that "closed", and reads the single _NEW_IL_SHOW_RES
 * report to name the shown aff. sent() reads back what the SDK posted, so tests can check both the
 * request and the resulting show.
 */
package com.up.ads.wrapper.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.StandInServer;

/**
 * Job 12 for interstitials: the server's call-auction ranking of the checked ads, and the server's
 * bidding ranking with Facebook's bid, decide which loaded ad the wrapper shows. Without them
 * admob, the first in the position's list, would be shown.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAuctionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Here each key is the aff_name and aff_key of answer() joined by an underscore. The tests use
     * it to fetch loaded adapters, to build the ranking lists the server answers with, and as the
     * ad_token in bidding bodies.
     */
    private static final String ADMOB = "admob_admob_main";
    private static final String FACEBOOK = "facebook_100_200";

    private SdkTestSupport sdk;
    private Activity activity;
    /**
     * JUnit makes a new instance per test, so this list starts empty in each test; show() polls it
     * for "closed".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        sdk.serveImages();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores the ordinal of Accepted under key_gdpr_status before init, so a show is not
        // preceded by a consent screen, which RewardVideoAdWrapperTest expects when the status is
        // unanswered.
        SpHelper.putInt(activity, "key_gdpr_status",
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal());
    }

    @After
    public void tearDown() {
        // Stops the support's server after every test, also after a failed one.
        sdk.stop();
    }

    /** The config answer with the position "main" of admob and facebook, and these settings. */
    private JSONObject answer(JSONObject settings) throws Exception {
        // Starts from sdk.config() and puts "main" under data.ads_config.interstitial. Each
        // settings key is then copied to data's top level, where JSONObject.put replaces an
        // existing key of the same name; for example {"new_bidding_open":1} becomes
        // data.new_bidding_open = 1.
        JSONObject answer = sdk.config();
        JSONObject main = new JSONObject().put("affs", new JSONArray()
                .put(new JSONObject().put("aff_name", "admob").put("aff_key", "admob_main").put("ad_unit_id", "ca-app-pub-0000/1").put("aff_ttl", 3600))
                .put(new JSONObject().put("aff_name", "facebook").put("aff_key", "100_200").put("aff_ttl", 3600)));
        answer.getJSONObject("data").getJSONObject("ads_config").put("interstitial", new JSONObject().put("main", main));
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.getJSONObject("data").put(key, settings.get(key));
        }
        return answer;
    }

    /** Starts the SDK and makes the app's wrapper, once both affs are loaded. */
    private InterstitialAdWrapper start(JSONObject answer) throws Exception {
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        // Polls for up to 30000 ms until the config is stored under AdType.INTERSTITIAL + "_main",
        // the same key used below for the strategy.
        SdkTestSupport.waitUntil("the config", 30000,
                () -> OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_main") != null);
        InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity, "main");
        wrapper.setUpInterstitialAdListener(new UPInterstitialAdListener() {
            @Override
            public void onClicked() {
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
        // A strategy built from the same config is used only to read the ready aff names; a size
        // of 2 means both admob and facebook are loaded.
        RequestStrategy strategy = RequestStrategyFactory.create(OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_main"));
        SdkTestSupport.waitUntil("both loaded", 30000, () -> strategy.getReadyAffNames().size() == 2);
        return wrapper;
    }

    /** Shows, and answers the aff shown and its rank's kind (__res_type). */
    private String show(InterstitialAdWrapper wrapper) throws Exception {
        // Precondition: the wrapper is ready. After the close, exactly one _NEW_IL_SHOW_RES report
        // is expected; its __aff_info is URL-encoded JSON, so a result reads like "facebook 1".
        assertTrue(wrapper.isReady());
        wrapper.show();
        SdkTestSupport.waitUntil("the close", 5000, () -> events.contains("closed"));
        SdkTestSupport.waitUntil("the report", 5000, () -> sdk.tracked("_NEW_IL_SHOW_RES").size() == 1);
        JSONObject params = sdk.tracked("_NEW_IL_SHOW_RES").get(0);
        return new JSONObject(URLDecoder.decode(params.getString("__aff_info"), "UTF-8")).getString("aff_name")
                + " " + params.getString("__res_type");
    }

    /**
     * Bodies come back in arrival order and each must parse as JSON; the lock on the requests list
     * is held while iterating over it.
     */
    private List<JSONObject> sent(String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (sdk.server.requests) {
            for (StandInServer.Request request : sdk.server.requests) {
                if (request.uri.equals(path)) bodies.add(new JSONObject(request.body));
            }
        }
        return bodies;
    }

    @Test
    public void theCallAuctionRanksTheCheckedAds() throws Exception {
        JSONObject aws = new JSONObject().put("aws_bucket", "bucket").put("aws_path", "path")
                .put("aws_key", "key").put("aws_policy", "policy").put("aws_signature", "signature");
        // call_auction_delay is 30, which is why the wait for /auction below allows 40000 ms.
        InterstitialAdWrapper wrapper = start(answer(new JSONObject().put("call_auction_i", 1)
                .put("call_auction_s3_i", 1).put("call_auction_delay", 30).put("aws_config", aws)));

        // Both loaded ads pass the ad check; 30 s later the server ranks their request ids.
        String admobId = LoadManager.getInstance().getLoadedAdapter(ADMOB).getRequestId();
        // Request ids are read from the adapters LoadManager holds as loaded, so both ads must
        // already be loaded here, which start() ensures.
        String facebookId = LoadManager.getInstance().getLoadedAdapter(FACEBOOK).getRequestId();
        // The served ranking puts facebook before admob, the reverse of the config order, so a
        // facebook show proves the ranking was applied.
        sdk.serve("auction", new JSONObject().put("d", new JSONArray().put(facebookId).put(admobId)).toString());
        SdkTestSupport.waitUntil("the auction", 40000, () -> sdk.requests("/auction") == 1);
        // Only membership of both ids is checked, not their order in d.
        JSONArray asked = sent("/auction").get(0).getJSONArray("d");
        assertEquals(2, asked.length());
        assertTrue(asked.toString().contains(admobId) && asked.toString().contains(facebookId));
        // Gives the SDK 500 ms to take in the auction's answer before the show.
        SdkTestSupport.pass(500);

        assertEquals("facebook 1", show(wrapper));
    }

    @Test
    public void facebooksBidGoesToTheServersBiddingAndItsWinnerIsShown() throws Exception {
        // The bidding answer is served before start(), because the bid request can go out while
        // start() is still waiting for both loads.
        sdk.serve("bidding", new JSONObject().put("d", new JSONArray().put(FACEBOOK).put(ADMOB)).toString());
        InterstitialAdWrapper wrapper = start(answer(new JSONObject().put("new_bidding_open", 1).put("new_bidding_delay", 1)));

        JSONObject bidding = sent("/bidding").get(0);
        assertEquals("interstitial", bidding.getString("placement"));
        JSONArray ads = bidding.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            // Facebook's entry must carry price 1.0 and every other entry -1.0, compared with
            // delta 0.
            assertEquals(ad.getString("ad_token").equals(FACEBOOK) ? 1.0 : -1.0, ad.getDouble("price"), 0);
        }
        assertEquals("facebook 4", show(wrapper));
    }

    @Test
    public void aLosingBidderIsToldAndBidsAgainOnTheNextLoad() throws Exception {
        sdk.serve("bidding", new JSONObject().put("d", new JSONArray().put(ADMOB).put(FACEBOOK)).toString());
        JSONObject answer = answer(new JSONObject().put("new_bidding_open", 1).put("new_bidding_delay", 1));
        // Unlike start(), this waits for the first /bidding request rather than for both ads to be
        // ready, and builds the wrapper afterwards.
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        SdkTestSupport.waitUntil("the bidding", 30000, () -> sdk.requests("/bidding") == 1);
        InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity, "main");
        wrapper.setUpInterstitialAdListener(new UPInterstitialAdListener() {
            @Override
            public void onClicked() {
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
        // Waits 1000 ms so the ranking, which puts admob first, can arrive before the show.
        SdkTestSupport.pass(1000);
        assertEquals("admob 4", show(wrapper));

        // The reload after the close: facebook, free of its lost bid, bids again.
        SdkTestSupport.waitUntil("the second bidding", 65000, () -> sdk.requests("/bidding") == 2);
    }

    @Test
    public void facebooksBidLosingTheAuctionIsALoadError() throws Exception {
        // Every /auction_bid request is answered with result "lose". The position "fb" holds
        // facebook alone, with open_i_b set to 1.
        sdk.serve("auction_bid", new JSONObject().put("result", "lose").toString());
        JSONObject answer = sdk.config();
        answer.getJSONObject("data").getJSONObject("ads_config").put("interstitial", new JSONObject().put("fb", new JSONObject().put("affs", new JSONArray()
                .put(new JSONObject().put("aff_name", "facebook").put("aff_key", "100_200").put("aff_ttl", 3600).put("open_i_b", 1)))));
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        // Exactly one auction_bid request is expected before the load error is checked.
        SdkTestSupport.waitUntil("the auction", 30000, () -> sdk.requests("/auction_bid") == 1);
        // At once, not at the load's 60 s timeout.
        SdkTestSupport.waitUntil("the load error", 5000, () -> sdk.tracked("_NEW_IL_LOADNOK").size() == 1);
    }
}
