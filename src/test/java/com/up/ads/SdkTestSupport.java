package com.up.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.up.ads.auction.AuctionInitializer;
import com.up.ads.bundle.AdBundleLoader;
import com.up.ads.cache.AdCacheLoader;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.ParallelRequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.resource.ResDownloadManager;
import com.up.ads.tool.Helper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import standin.StandInServer;

/**
 * What the SDK's tests share: the stand-in server answering the SDK's requests from a folder, a
 * wait that runs the main looper and moves Robolectric's clock on (the SDK's delayed work runs on
 * that clock), and a fresh process for each start of the SDK.
 */
public class SdkTestSupport {
    public final File root;
    public final StandInServer server;

    /**
     * The server's folder is the given root; each file under it answers the path of the same name.
     */
    public SdkTestSupport(File root) throws IOException {
        this.root = root;
        server = new StandInServer(root);
        // The property is set here, so a test must build this object before it calls init. A later
        // instance overwrites the value.
        System.setProperty("up.ads.server", server.url());
    }

    public void serve(String path, String body) throws IOException {
        File file = new File(root, path);
        // Creates the folders a nested path such as "img/..." needs. An existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    public void remove(String path) {
        new File(root, path).delete();
    }

    /**
     * The config answer of the test resource config.json, with SERVER in it standing for this
     * server's address.
     */
    public JSONObject config() throws Exception {
        // Without a leading slash the resource is looked up in this class's package.
        return new JSONObject(resourceText("config.json").replace("SERVER", server.url()));
    }

    /**
     * Serves the IP location of the country, the config answer and its version.
     */
    public void serveConfig(JSONObject answer, String country) throws Exception {
        serve("ip", "{\"country\":\"" + country + "\"}");
        serve("config", answer.toString());
        // The version answer takes the "ver" of the config answer, so the two always agree when
        // served together.
        serve("config_version", "{\"ver\":\"" + answer.getJSONObject("data").getString("ver") + "\"}");
    }

    /**
     * Serves a 1x1 PNG as each image of the config's inner ads.
     */
    public void serveImages() throws IOException {
        // The same bytes are written for every name below.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        for (String name : new String[]{"h", "v", "button", "icon"}) {
            File file = new File(root, "img/" + name + ".png");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), png);
        }
    }

    public static String resourceText(String resource) throws IOException {
        // A missing resource gives null here, and readAllBytes then throws.
        try (InputStream in = SdkTestSupport.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * How many requests for the path (without query) the server got.
     */
    public int requests(String path) {
        int count = 0;
        for (StandInServer.Request request : snapshot()) {
            // Matching the exact path or the path plus "?" keeps "/config" from counting
            // "/config_version".
            if (request.uri.equals(path) || request.uri.startsWith(path + "?")) count++;
        }
        return count;
    }

    /**
     * The tracking events the server got with this key, as their params.
     */
    public List<JSONObject> tracked(String key) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (StandInServer.Request request : snapshot()) {
            if (request.uri.equals("/track")) {
                JSONObject event = new JSONObject(request.body);
                // An event without "key" makes getString throw, which fails the test.
                if (key.equals(event.getString("key"))) events.add(event.getJSONObject("params"));
            }
        }
        return events;
    }

    /**
     * The list is shared with the server, so it is copied under its lock and read outside it.
     * Iterating it directly could clash with a request being added.
     */
    private List<StandInServer.Request> snapshot() {
        synchronized (server.requests) {
            return new ArrayList<>(server.requests);
        }
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper and moves the clock on in steps of 100 ms until the condition holds,
     * failing when it doesn't within the given time on that clock.
     */
    public static void waitUntil(String what, long clockMillis, Callable<Boolean> condition) throws Exception {
        long real = System.currentTimeMillis();
        // The condition is checked before any step, so one that already holds moves the clock not
        // at all.
        for (long waited = 0; ; waited += 100) {
            if (Boolean.TRUE.equals(condition.call())) return;
            // Checked at each 100 ms step, so the condition gets one last check once the clock is
            // past the limit. The 60 s real-time cap ends a wait whose clock moves but whose work
            // never finishes.
            if (waited > clockMillis || System.currentTimeMillis() - real > 60000) fail("timed out waiting for " + what);
            step();
        }
    }

    /**
     * Moves the clock on by the given time, in steps, so that the work done meanwhile can follow.
     */
    public static void pass(long clockMillis) throws Exception {
        for (long waited = 0; waited < clockMillis; waited += 100) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        // Runs only the main looper's work that is due within the next 100 ms of the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The sleep gives work on other threads, such as the server's, real time to go on between
        // steps.
        Thread.sleep(10);
    }

    /**
     * Moves the SDK's start back in time, as if it had started that much earlier.
     */
    public static void startedEarlier(long millis) {
        // Lowering the timestamp makes elapsed-time checks see that many more milliseconds.
        UPAdsSdk.sInitTimestamp -= millis;
    }

    /**
     * Forgets the SDK's state as a new process would: its singletons, flags and pending delayed
     * work. The app's files and preferences stay, as they stay on a device.
     */
    public static void freshProcess() throws Exception {
        Handler work = (Handler) getStatic(Helper.class, "sWorkHandler");
        // The old work looper is quit before its field is cleared, so its thread and pending tasks
        // don't run into the next start.
        if (work != null) work.getLooper().quit();
        setStatic(Helper.class, "sWorkHandler", null);
        setStatic(Helper.class, "sMainHandler", null);

        setStatic(UPAdsSdk.class, "sContext", null);
        setStatic(UPAdsSdk.class, "sInitTimestamp", 0L);
        setStatic(UPAdsSdk.class, "mActivity", null);
        setStatic(UPAdsSdk.class, "mReceiver", null);
        // Restores true, the value a new process starts with.
        setStatic(UPAdsSdk.class, "sIsIpForeign", true);
        setStatic(UpBaseSdk.class, "sContext", null);
        setStatic(UpBaseSdk.class, "sInited", false);

        setStatic(OnlineConfig.class, "instance", null);
        for (String flag : new String[]{"cacheLoaded", "waitToCheckVersion", "checkingVersion", "useLocalDefault", "needOnlineConfig"}) {
            setStatic(OnlineConfig.class, flag, false);
        }
        setStatic(SettingsManager.class, "instance", null);
        setStatic(LoadManager.class, "instance", null);
        // Must follow the LoadManager reset, so the strategy holds the new LoadManager.
        setStatic(ParallelRequestStrategy.class, "loadManager", LoadManager.getInstance());
        setStatic(ParallelRequestStrategy.class, "pendingLoads", 0);
        ((Map<?, ?>) getStatic(RequestStrategyFactory.class, "strategies")).clear();
        setStatic(AuctionInitializer.class, "inited", false);
        setStatic(AdBundleLoader.class, "bundleDir", null);
        ((Collection<?>) getStatic(AdBundleLoader.class, "wanted")).clear();
        setStatic(AdCacheLoader.class, "running", false);
        setStatic(ResDownloadManager.class, "instance", null);
        // The adapters' process-wide singletons and their "SDK started" flags.
        for (String name : ADAPTERS_WITH_STATE) {
            Class<?> type = Class.forName("com.up.ads.adapter." + name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only non-final statics can be reset. Booleans go to false and fields of the
                // adapter's own type to null; other statics keep their values.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
                field.setAccessible(true);
                if (field.getType() == boolean.class) field.set(null, false);
                else if (field.getType() == type) field.set(null, null);
            }
        }
    }

    private static final String[] ADAPTERS_WITH_STATE = {
            "exit.adapters.InnerListExitAdapter", "exit.adapters.InnerSingleExitAdapter",
            "interstitial.network.IronsourceInterstitialAdapter", "reward.AdColonyRewardVideoAdapter",
            "reward.AdmobRewardVideoAdapter", "reward.ChartboostRewardVideoAdapter",
            "reward.IronSourceRewardVideoAdapter", "reward.MaioRewardVideoAdapter",
            "reward.MobVistaRewardVideoAdapter", "reward.OneWayRewardVideoAdapter",
            "reward.UnityRewardVideoAdapter", "reward.VungleRewardVideoAdapter"};

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
