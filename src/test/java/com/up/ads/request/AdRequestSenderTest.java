/*
 * Checks AdRequestSender's config fetch and its IP location request against a StandInServer. Each
 * answer is a file in a temporary folder, and the server's URL is passed in through the
 * up.ads.server system property. Every call's outcome is caught by a latch-backed Callback and
 * awaited, so each test sees either the parsed result or the failure exception. The config tests
 * also check the online_config cache file the sender writes.
 */
package com.up.ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.up.ads.request.callback.Callback;
import com.up.ads.tool.utils.StringUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** AdRequestSender against the stand-in server: its answers, the server down, a bad answer. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(folder.getRoot());
        // Set before RequestInitializer.init; clearing it later is how the down-or-not-set test
        // leaves the address missing.
        System.setProperty("up.ads.server", server.url());
        RequestInitializer.init(context);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("up.ads.server");
    }

    /**
     * Writes body as the file at path under the server root and replaces any earlier file, so a
     * later serve call changes the next answer.
     */
    private void serve(String path, String body) throws Exception {
        Files.write(new File(folder.getRoot(), path).toPath(), body.getBytes("UTF-8"));
    }

    /** The callback's answer: the result, or the exception of onFailed. */
    private static class Answer<T> implements Callback<T> {
        /**
         * Holds one count: whichever of onSuccess or onFailed comes first releases await, so an
         * Answer serves a single call.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T result;
        Exception failure;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onFailed(Exception e) {
            failure = e;
            done.countDown();
        }

        Answer<T> await() throws InterruptedException {
            // A call that never answers fails after 20 seconds instead of hanging the run.
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private static Answer<String> fetchConfig() throws InterruptedException {
        Answer<String> answer = new Answer<>();
        AdRequestSender.fetchConfig(answer);
        return answer.await();
    }

    @Test
    public void fetchConfigDeliversTheDataAndKeepsTheAnswerAsTheCache() throws Exception {
        String answer = "{\"data\":{\"ver\":\"7\",\"ttl\":600}}";
        // The callback gets only the data object, e.g. {"ver":"7","ttl":600}, while the cache file
        // keeps the full answer text.
        serve("config", answer);

        Answer<String> fetched = fetchConfig();
        assertNull(fetched.failure);
        assertEquals("7", new JSONObject(fetched.result).getString("ver"));
        assertEquals(answer, StringUtils.getStringFromFile(context, "online_config"));
        // The first request is the config fetch, whose query string carries __zone.
        assertTrue(server.requests.get(0).uri.startsWith("/config?"));
        assertTrue(server.requests.get(0).uri.contains("__zone="));
    }

    @Test
    public void fetchConfigFailsWhenTheServerIsDownOrNotSetAndKeepsTheCache() throws Exception {
        serve("config", "{\"data\":{\"ver\":\"1\"}}");
        assertNull(fetchConfig().failure);

        server.stop();
        // First with the server stopped, then with the property cleared: both fetches fail, yet
        // the cache from the earlier success stays unchanged.
        assertTrue(fetchConfig().failure != null);
        System.clearProperty("up.ads.server");
        assertTrue(fetchConfig().failure != null);
        assertEquals("{\"data\":{\"ver\":\"1\"}}", StringUtils.getStringFromFile(context, "online_config"));
    }

    @Test
    public void fetchConfigFailsOnABadAnswerAndDoesNotKeepIt() throws Exception {
        // Text that is not JSON, and JSON without a data object, both fail and write no cache
        // file.
        serve("config", "not json");
        assertTrue(fetchConfig().failure != null);
        serve("config", "{\"ver\":\"1\"}");
        assertTrue(fetchConfig().failure != null);
        assertNull(StringUtils.getStringFromFile(context, "online_config"));

        // No file for the path: the server answers 404.
        new File(folder.getRoot(), "config").delete();
        assertTrue(fetchConfig().failure != null);
    }

    private static Answer<Boolean> requestIpLocation() throws InterruptedException {
        Answer<Boolean> answer = new Answer<>();
        AdRequestSender.requestIpLocation(answer);
        return answer.await();
    }

    @Test
    public void ipLocationIsForeignOutsideTheDomesticCountry() throws Exception {
        serve("ip", "{\"country\":\"US\"}");
        // US gives true; a lowercase "cn" gives false, so it counts as the domestic country.
        assertEquals(Boolean.TRUE, requestIpLocation().result);
        serve("ip", "{\"country\":\"cn\"}");
        assertEquals(Boolean.FALSE, requestIpLocation().result);

        // An answer without a country field fails instead of answering either way, and so does a
        // stopped server.
        serve("ip", "{\"city\":\"Paris\"}");
        assertTrue(requestIpLocation().failure != null);
        server.stop();
        assertTrue(requestIpLocation().failure != null);
    }
}
