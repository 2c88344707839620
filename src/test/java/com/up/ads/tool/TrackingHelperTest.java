/*
 * Checks what TrackingHelper sends to the /track path of a StandInServer. Every event carries the
 * common config map, and the extra map only when withExtraConfigMap is called. error() builds its
 * own event, and personal fields are removed once privacy is defined. Events go out
 * asynchronously, so sentParams polls the server's request list and checks each request's URI and
 * key before returning its params.
 */
package com.up.ads.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.StandInServer;

/** Tracking events carry the common params, and the extra ones when asked; the personal ones leave. */
@RunWith(RobolectricTestRunner.class)
public class TrackingHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(folder.getRoot());
        System.setProperty("up.ads.server", server.url());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("up.ads.server");
    }

    /** The params of the n-th event the server got, waiting for it. */
    private JSONObject sentParams(int n, String key) throws Exception {
        // Polls every 50 ms for up to 20 seconds; if the wait runs out, get(n) throws and fails
        // the test.
        long end = System.currentTimeMillis() + 20000;
        while (server.requests.size() <= n && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        StandInServer.Request request = server.requests.get(n);
        assertEquals("/track", request.uri);
        JSONObject body = new JSONObject(request.body);
        assertEquals(key, body.getString("key"));
        return body.getJSONObject("params");
    }

    @Test
    public void anEventCarriesTheCommonParamsItsOwnAndTheExtraOnesWhenAsked() throws Exception {
        // Both maps are static, so they are reset first to keep values from earlier tests in the
        // process out.
        TrackingHelper.initConfigMap();
        TrackingHelper.initExtraConfigMap();
        TrackingHelper.addToConfigMap("__sdk_ver", "3006");
        TrackingHelper.addToExtraConfigMap("__env", "1");

        // The test never adds __os, yet it is expected as "android", so the common params include
        // it by themselves.
        TrackingHelper.build().setKey("_NEW_IL_SHOW").addParams(Collections.singletonMap("__ad_id", "main")).log();
        JSONObject params = sentParams(0, "_NEW_IL_SHOW");
        assertEquals("3006", params.getString("__sdk_ver"));
        assertEquals("android", params.getString("__os"));
        assertEquals("main", params.getString("__ad_id"));
        // __env is in the extra map, which this event did not ask for.
        assertFalse(params.has("__env"));

        TrackingHelper.build().withExtraConfigMap().setKey("_NEW_SDK_INIT").log();
        assertEquals("1", sentParams(1, "_NEW_SDK_INIT").getString("__env"));

        // error("boom") sends a _NEW_SDK_ERROR event with the message under __msg.
        TrackingHelper.build().error("boom");
        assertEquals("boom", sentParams(2, "_NEW_SDK_ERROR").getString("__msg"));
        // Exactly three requests, one for each event.
        assertEquals(3, server.requests.size());
    }

    @Test
    public void definedPrivacyTakesThePersonalFieldsOutAndKeepsThemOut() throws Exception {
        TrackingHelper.addToConfigMap("__gaid", "g-1");
        TrackingHelper.addToExtraConfigMap("__location", "Paris");
        TrackingHelper.addToExtraConfigMap("__config_ver", "7");

        // Called after the fields are set. __gaid leaves CONFIG_MAP at once, and a __location
        // added again afterwards is still missing from the event.
        TrackingHelper.removePrivacyInfoConfigDefined();
        assertFalse(TrackingHelper.CONFIG_MAP.containsKey("__gaid"));
        TrackingHelper.addToExtraConfigMap("__location", "Lyon");
        TrackingHelper.build().withExtraConfigMap().setKey("_NEW_CFG_DLDOK").log();
        JSONObject params = sentParams(0, "_NEW_CFG_DLDOK");
        assertFalse(params.has("__location"));
        assertFalse(params.has("__gaid"));
        // __config_ver comes from the same extra map and still goes out, so only some fields are
        // removed.
        assertTrue(params.has("__config_ver"));
    }
}
