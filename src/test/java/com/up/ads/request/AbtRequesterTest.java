package com.up.ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** The A/B test config fetched for an account is the one read back per placement. */
@RunWith(RobolectricTestRunner.class)
public class AbtRequesterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
        System.clearProperty("up.ads.server");
    }

    /** Serves the answer, fetches for the account and waits until the placement reads back. */
    private JSONObject fetch(String answer, String placementId) throws Exception {
        Files.write(new File(folder.getRoot(), "abt").toPath(), answer.getBytes("UTF-8"));
        AbtRequester.forType("user1").requestConfig(context, "user1", true, 3, "s1", "shop", 2, new String[]{"new"});
        long end = System.currentTimeMillis() + 20000;
        JSONObject config;
        while ((config = AbtRequester.forType("forcp").requestConfig(context, placementId)) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return config;
    }

    @Test
    public void theFetchedConfigIsReadPerPlacementAndReplacedByTheNextFetch() throws Exception {
        server = new StandInServer(folder.getRoot());
        System.setProperty("up.ads.server", server.url());
        assertNull(AbtRequester.forType("forcp").requestConfig(context, "shop_price"));

        JSONObject config = fetch("{\"shop_price\":{\"group\":\"b\",\"price\":2}}", "shop_price");
        assertEquals("b", config.getString("group"));
        JSONObject sent = new JSONObject(server.requests.get(0).body);
        assertEquals("user1", sent.getString("__account_id"));
        assertEquals(3, sent.getInt("__level"));
        assertEquals("new", sent.getJSONArray("__tags").getString(0));

        assertEquals("a", fetch("{\"daily_bonus\":{\"group\":\"a\"}}", "daily_bonus").getString("group"));
        assertNull(AbtRequester.forType("forcp").requestConfig(context, "shop_price"));
        assertTrue(server.requests.get(1).uri.equals("/abt"));
    }
}
