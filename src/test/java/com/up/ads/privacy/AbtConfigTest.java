/*
 * Tests the SDK's A/B config. setUp serves a fixed JSON at /abt, and start serves the ad config
 * and inits the SDK in the foreign zone. It waits for the rewarded position as a sign the config
 * was read. Placements are then read through UPAdsSdk.getAbtConfig and getAbtConfigString, and the
 * server's request log is searched for the fetch body sent for an account.
 */
package com.up.ads.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.tool.SpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Job 3: the A/B test config fetched for a game account and read per placement; the server's
 * disable_abtest switch, a call before init and an empty placement.
 */
@RunWith(RobolectricTestRunner.class)
public class AbtConfigTest {
    /**
     * One placement, shop_price, in group b. The first test serves a copy in group a, so a change
     * to b shows the account's answer arrived.
     */
    private static final String ABT = "{\"shop_price\":{\"group\":\"b\",\"price\":2}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        // Served before any init, so every /abt fetch in a test gets an answer.
        sdk.serve("abt", ABT);
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private void start(JSONObject answer) throws Exception {
        sdk.serveConfig(answer, "US");
        UPAdsSdk.init(app, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        SdkTestSupport.waitUntil("the config", 30000,
                () -> OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video") != null);
    }

    /**
     * A match needs /abt with __account_id equal to the account and __type "forcp". getString
     * throws if either key is absent, failing the test rather than returning false.
     */
    private static boolean fetchedFor(StandInServer.Request request, String account) throws Exception {
        if (!request.uri.equals("/abt")) return false;
        JSONObject body = new JSONObject(request.body);
        return account.equals(body.getString("__account_id")) && "forcp".equals(body.getString("__type"));
    }

    @Test
    public void theAccountsConfigIsReadPerPlacement() throws Exception {
        // The start fetches a config of its own, for no account: it is answered first, and with
        // another group, so that the wait below ends on the account's answer.
        sdk.serve("abt", ABT.replace("\"b\"", "\"a\""));
        start(sdk.config());
        SdkTestSupport.waitUntil("the start's config", 30000, () -> UPAdsSdk.getAbtConfig("shop_price") != null);
        // Back to group b before the account's fetch.
        sdk.serve("abt", ABT);

        UPAdsSdk.initAbtConfigJson("user1", true, 3, "s1", "shop", 2, new String[]{"new"});
        SdkTestSupport.waitUntil("the account's config", 30000, () -> UPAdsSdk.getAbtConfig("shop_price").getString("group").equals("b"));

        assertEquals("b", UPAdsSdk.getAbtConfig("shop_price").getString("group"));
        assertEquals(new JSONObject(ABT).getJSONObject("shop_price").toString(), UPAdsSdk.getAbtConfigString("shop_price"));
        // An unknown placement, an empty name and a null name all read as null.
        assertNull(UPAdsSdk.getAbtConfig("daily_bonus"));
        assertNull(UPAdsSdk.getAbtConfig(""));
        assertNull(UPAdsSdk.getAbtConfigString(null));
        boolean sent = false;
        // Held while iterating, since the server may append requests from its own thread.
        synchronized (sdk.server.requests) {
            for (StandInServer.Request request : sdk.server.requests) {
                // OR-ed so any one matching request sets it.
                sent |= fetchedFor(request, "user1");
            }
        }
        assertTrue(sent);
    }

    @Test
    public void theServersSwitchTurnsTheTestOff() throws Exception {
        JSONObject answer = sdk.config();
        answer.getJSONObject("data").put("disable_abtest", 1);
        start(answer);
        // Waits until the switch is stored before the call it should block.
        SdkTestSupport.waitUntil("the switch", 30000, () -> SpHelper.getBoolean(app, UPAdsSdk.KEY_ADS_ABTEST_DISENALBE));

        UPAdsSdk.initAbtConfigJson("user1", false, 1, "s1", "shop", 2, null);
        // Gives a fetch 2 s to happen, so the zero count below means none was made.
        SdkTestSupport.pass(2000);

        assertEquals(0, sdk.requests("/abt"));
        assertNull(UPAdsSdk.getAbtConfig("shop_price"));
        assertNull(UPAdsSdk.getAbtConfigString("shop_price"));
    }

    @Test
    public void beforeInitNothingIsFetchedOrRead() throws Exception {
        // No init has run in this test.
        UPAdsSdk.initAbtConfigJson("user1", false, 1, "s1", "shop", 2, null);
        SdkTestSupport.pass(1000);

        assertEquals(0, sdk.requests("/abt"));
        assertNull(UPAdsSdk.getAbtConfig("shop_price"));
        assertNull(UPAdsSdk.getAbtConfigString("shop_price"));
    }
}
