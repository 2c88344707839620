/*
 * Drives the playable interstitial and reward ads end to end under Robolectric. A StandInServer
 * rooted in the temporary folder serves a config answer and a zip archive. Listener callbacks are
 * appended to a shared event list as names, and await idles the main looper until the expected
 * count appears. Shown ads are driven through the Activity started by show: the page's JavaScript
 * object and the close button. The tests cover loading and unpacking, showing, clicking, reward
 * and no reward, empty configs, failed downloads, a stopped server, expiry and reloading, and
 * expiry lookup by an equal user id.
 */
package com.beldedor.playablead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldedor.playablead.app.BeldedorPlayableInterstitialAd;
import com.beldedor.playablead.app.BeldedorPlayableRewardAd;
import com.beldedor.playablead.app.PlayableAdListener;
import com.beldedor.playablead.app.PlayableRewardListener;
import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.loader.PlayableAdLoader;
import com.beldedor.playablead.scene.view.PlayableAdActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** Playable interstitial and reward ads against the stand-in playable server. */
@RunWith(RobolectricTestRunner.class)
public class PlayableAdTest {
    /**
     * Holds both the server's files and the config answer written by write.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * Thread-safe, so events added by listener callbacks and reads by the test loop do not
     * conflict.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Stops the server when a test created one.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the config answer at /video_ads and, unless missing, the ad's zip at /playable/<resId>.zip. */
    private void serve(String resId, int expireSeconds, boolean zip) throws Exception {
        // The server is created once per test, and its URL is published as the playablead.server
        // system property before any ad is built.
        File root = folder.getRoot();
        if (server == null) {
            server = new StandInServer(root);
            System.setProperty("playablead.server", server.url());
        }
        File archive = new File(root, "playable/" + resId + ".zip");
        archive.getParentFile().mkdirs();
        // The archive holds index.html, a directory entry and a nested file; the first test checks
        // that both files are unpacked.
        if (zip) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
                out.putNextEntry(new ZipEntry("index.html"));
                out.write("<html><body>play</body></html>".getBytes("UTF-8"));
                out.putNextEntry(new ZipEntry("img/"));
                out.putNextEntry(new ZipEntry("img/a.txt"));
                out.write("a".getBytes("UTF-8"));
            }
        }
        // file_size is the archive's real length when there is one, else 1000; expire_seconds sets
        // how long the loaded resource stays fresh.
        write("video_ads", "{\"app_key\":\"demo\",\"channel\":\"test\",\"ads\":[{\"resource_id\":\"" + resId + "\","
                + "\"name\":\"" + resId + ".zip\",\"package_name\":\"com.promoted.game\","
                + "\"download_url\":\"" + server.url() + "/playable/" + resId + ".zip\","
                + "\"file_size\":\"" + (zip ? archive.length() : 1000) + "\",\"expire_seconds\":" + expireSeconds + ","
                + "\"extras\":{\"offer_id\":\"o1\"}}]}");
    }

    private void write(String path, String body) throws Exception {
        Files.write(new File(folder.getRoot(), path).toPath(), body.getBytes("UTF-8"));
    }

    /**
     * Counts by prefix, so "/video_ads" also matches "/video_ads?__pkg=...".
     */
    private int requests(String path) {
        int count = 0;
        for (StandInServer.Request request : server.requests) {
            if (request.uri.startsWith(path)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until the event arrives. */
    private void await(String event, int times) throws InterruptedException {
        // Up to 1000 rounds of idling plus 20 ms sleep, about 20 s. The exact count is then
        // asserted, so extra events also fail, with the event list as the message.
        for (int i = 0; i < 1000 && count(event) < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(events.toString(), times, count(event));
    }

    private int count(String event) {
        int count = 0;
        for (String e : events) {
            if (e.equals(event)) {
                count++;
            }
        }
        return count;
    }

    private PlayableAdListener adListener() {
        return new PlayableAdListener() {
            public void onAdDisplayed() { events.add("displayed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdLoadFailed() { events.add("loadFailed"); }
        };
    }

    /** The ad's screen, as Android starts it from the intent the show sent. */
    private ActivityController<PlayableAdActivity> shownActivity() {
        // Takes the intent the show started and checks that it opens PlayableAdActivity; setup
        // runs the screen through create, start and resume.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayableAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayableAdActivity.class, intent).setup();
    }

    /** The scene: the WebView, then the close button. */
    private static ViewGroup scene(PlayableAdActivity activity) {
        // The first child of the content view is the scene layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the ad's page does through its "PlayableAd" object. */
    private static void page(PlayableAdActivity activity, String call) throws Exception {
        // Calls a method of the page's JavaScript interface by name, as the page would.
        Object page = shadowOf((WebView) scene(activity).getChildAt(0)).getJavascriptInterface("PlayableAd");
        java.lang.reflect.Method method = page.getClass().getMethod(call);
        method.setAccessible(true);
        method.invoke(page);
    }

    @Test
    public void interstitialLoadsFromTheServerAndShows() throws Exception {
        serve("res_il", 3600, true);
        Application app = RuntimeEnvironment.getApplication();
        BeldedorPlayableInterstitialAd ad = new BeldedorPlayableInterstitialAd(app, "demo_il", true);
        ad.setAdListener(adListener());
        // Not ready before any load.
        assertFalse(ad.isReady());
        ad.load();
        await("loaded", 1);
        assertTrue(ad.isReady());
        // The first request is the config query; the app key is sent in the body.
        assertTrue(server.requests.get(0).toString(), server.requests.get(0).uri.startsWith("/video_ads?__pkg="));
        assertTrue(server.requests.get(0).body.contains("__app_key=demo_il"));
        assertEquals(1, requests("/playable/res_il.zip"));
        File unpacked = new File(app.getFilesDir(), "playablead/res/res_il");
        assertTrue(new File(unpacked, "index.html").isFile());
        assertTrue(new File(unpacked, "img/a.txt").isFile());
        // After unpacking, the temporary copy is gone.
        assertFalse(new File(app.getFilesDir(), "playablead/res/temp/res_il").exists());

        ad.setCpApId("main_menu");
        ad.show();
        ActivityController<PlayableAdActivity> screen = shownActivity();
        await("displayed", 1);
        WebView webView = (WebView) scene(screen.get()).getChildAt(0);
        // The WebView loads the unpacked index.html as a file URL.
        assertEquals("file://" + new File(unpacked, "index.html").getPath(), shadowOf(webView).getLastLoadedUrl());
        page(screen.get(), "click");
        await("clicked", 1);
        Intent store = shadowOf(app).getNextStartedActivity();
        // A click opens the store page of the config's package_name.
        assertEquals("market://details?id=com.promoted.game", store.getDataString());
        // Tearing down the screen is what reports closed.
        screen.pause().stop().destroy();
        await("closed", 1);
        assertEquals("[loaded, displayed, clicked, closed]", events.toString());
        ad.destroy();
    }

    @Test
    public void rewardAdRewardsAPlayedAdAndNotAClosedOne() throws Exception {
        serve("res_rd", 3600, true);
        Application app = RuntimeEnvironment.getApplication();
        BeldedorPlayableRewardAd ad = BeldedorPlayableRewardAd.getInstance(app, "demo_rd", false);
        ad.setAdListener(new PlayableRewardListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdLoadFailed() { events.add("loadFailed"); }
            public void onAdDisplayed() { events.add("displayed"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdReward() { events.add("reward"); }
            public void onAdNoReward(String type) { events.add("noReward " + type); }
        });
        ad.load();
        await("loaded", 1);
        ad.show();
        ActivityController<PlayableAdActivity> screen = shownActivity();
        // The page reports completion, then the close button, which is the scene's second child,
        // finishes the screen.
        page(screen.get(), "complete");
        scene(screen.get()).getChildAt(1).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        await("closed", 1);
        // Completion rewards before the close.
        assertEquals("[loaded, displayed, reward, closed]", events.toString());

        // The show preloaded the next ad, so it is ready again; closed early it earns nothing.
        ad.load();
        await("loaded", 2);
        ad.show();
        // Closed without completion, so the reward listener gets noReward with type "incomplete".
        shownActivity().pause().stop().destroy();
        await("closed", 2);
        assertEquals("[loaded, displayed, reward, closed, loaded, displayed, noReward incomplete, closed]", events.toString());
        ad.destroy();
    }

    @Test
    public void noAdEndsInLoadFailed() throws Exception {
        serve("unused", 3600, false);
        // Replaces the served config with one that has an empty ads list.
        write("video_ads", "{\"app_key\":\"demo\",\"ads\":[]}");
        BeldedorPlayableInterstitialAd ad = new BeldedorPlayableInterstitialAd(RuntimeEnvironment.getApplication(), "demo_none", true);
        ad.setAdListener(adListener());
        ad.load();
        await("loadFailed", 1);
        assertFalse(ad.isReady());

        // An ad without an archive is no ad either.
        write("video_ads", "{\"app_key\":\"demo\",\"ads\":[{\"resource_id\":\"none\",\"name\":\"\"}]}");
        ad.load();
        await("loadFailed", 2);
        // Both loads asked for the config; neither had an archive to fetch.
        assertEquals(2, requests("/video_ads"));
        assertFalse(ad.isReady());
        ad.destroy();
    }

    @Test
    public void failedDownloadEndsInLoadFailed() throws Exception {
        serve("res_missing", 3600, false);
        BeldedorPlayableInterstitialAd ad = new BeldedorPlayableInterstitialAd(RuntimeEnvironment.getApplication(), "demo_fail", true);
        ad.setAdListener(adListener());
        ad.load();
        await("loadFailed", 1);
        // The download was tried at least once before failing.
        assertTrue(requests("/playable/res_missing.zip") > 0);
        assertFalse(ad.isReady());
        ad.destroy();
    }

    @Test
    public void noServerEndsInLoadFailed() throws Exception {
        serve("res_down", 3600, true);
        // Stopped before load, so the config request itself fails.
        server.stop();
        BeldedorPlayableInterstitialAd ad = new BeldedorPlayableInterstitialAd(RuntimeEnvironment.getApplication(), "demo_down", true);
        ad.setAdListener(adListener());
        ad.load();
        await("loadFailed", 1);
        ad.destroy();
    }

    @Test
    public void expiredResourceIsLoadedAgain() throws Exception {
        // A one-second expiry lets the test reach expiry by sleeping.
        serve("res_exp", 1, true);
        BeldedorPlayableInterstitialAd ad = new BeldedorPlayableInterstitialAd(RuntimeEnvironment.getApplication(), "demo_exp", true);
        ad.setAdListener(adListener());
        ad.load();
        await("loaded", 1);
        assertEquals(1, requests("/video_ads"));

        // Fresh: loaded again at once from what is there.
        ad.load();
        await("loaded", 2);
        // The second load reused the fresh resource without a new config request.
        assertEquals(1, requests("/video_ads"));

        // Expired: asked for again.
        Thread.sleep(2100);
        ad.load();
        await("loaded", 3);
        assertEquals(2, requests("/video_ads"));
        assertTrue(ad.isReady());
        ad.destroy();
    }

    @Test
    public void expiryIsToldForAnEqualUserIdOfAnotherObject() throws Exception {
        // Binds a Handler.Callback under the user id and records each message's eventAction.
        serve("res_uid", 0, true);
        AppContext.init(RuntimeEnvironment.getApplication());
        String user = "user_uid";
        AdManager.getInstance().bind(user, new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                events.add(msg.getData().getString("eventAction"));
                return true;
            }
        }, true);
        PlayableAdLoader loader = new PlayableAdLoader("demo_uid", user, 1);
        // A new String object equal to the user id, so the lookup must go by equality, not
        // identity.
        loader.load(new String(user), 1, true);
        await("com.beldedor.playablead.loaded", 1);
        // 1100 ms is past the one-second lifetime given to the loader.
        Thread.sleep(1100);
        assertTrue(loader.isResourceExpired(new String(user)));
        // Stops the loader and unbinds the user so nothing carries over to other tests.
        loader.stop();
        AdManager.getInstance().unbind(user);
    }
}
