/*
 * Tests the exit ad end to end under Robolectric. Each test builds a resource zip of PNG icons and
 * writes it into the temporary folder the SDK test server serves from. It then serves a config
 * naming that zip with its size and md5, calls UPAdsSdk.init and waits until UPExitAd reports
 * ready. Robolectric records activity starts without running them, so after show() a test takes
 * the recorded intent and builds the activity it names. Listener callbacks go into one shared
 * events list, and server hits and tracked events read through SdkTestSupport check downloads,
 * retries, clicks and the exit and cancel paths.
 */
package com.up.ads.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPExitAd;
import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.adapter.exit.inner.UPAppsAdsActivity;
import com.up.ads.adapter.exit.inner.list.InnerListExitAd;
import com.up.ads.adapter.exit.inner.list.UPInnerListExitAdActivity;
import com.up.ads.adapter.exit.inner.single.UPInnerSingleExitAdActivity;
import com.up.ads.tool.Helper;
import com.up.ads.tool.SpHelper;
import com.up.ads.wrapper.exit.UPExitAdListener;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Job 7: the exit ad through UPAdsSdk.init and UPExitAd, with the inner ads' resource zip and images
 * made here and served by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {
    /**
     * Gives each test a new empty root. SdkTestSupport and serveFile both use it, so a file served
     * in one test never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    /**
     * The host activity passed to init and UPExitAd.getInstance, and the context for SpHelper
     * reads of the stored done mark.
     */
    private Activity game;
    /**
     * Synchronized so callbacks added from any thread are seen by the asserts, which compare it to
     * exact sequences, so callback order matters.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // A file that isn't an image (or isn't there) decodes to nothing, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Runs before the support object and the activity are made, so whatever it resets is reset
        // before they exist.
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the support object, whose server every test reads through sdk.server.
        sdk.stop();
    }

    /** A square PNG of one colour. */
    private static byte[] png(int rgb) throws Exception {
        // A 16 by 16 image; the single exit ad test asserts a width of 16, so changing the size
        // breaks that check.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Returns a zip whose entries, one per given name, each hold a distinct PNG.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // The name's hash masked to 24 bits gives the entry's RGB colour, so different
                // names give different images. The same names in another order give an archive of
                // the same byte count but different bytes, and aRetryGetsTheRightZip relies on
                // that.
                out.write(png(name.hashCode() & 0xffffff));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Formats each digest byte with %02x, so the 16-byte MD5 becomes a 32-character lowercase
        // hex string, the form put in inner_ads_resource_md5.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * The path is relative to the temporary root. Writing again overwrites the file, which lets a
     * test swap the served bytes between tries.
     */
    private void serveFile(String path, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Makes nested paths such as res/inner.zip or img/a_v.png writable.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /**
     * For id "a" this gives the title "Game A", the package com.example.a, the matching market
     * link and the icon icons/a.png. That icon name must match a zip entry, or the ad is dropped
     * as anAdWhoseIconIsMissingIsDropped shows.
     */
    private static JSONObject innerAd(String id, int weight) throws Exception {
        return new JSONObject().put("id", id).put("title", "Game " + id.toUpperCase())
                .put("desc", "The " + id + " game").put("package_name", "com.example." + id)
                .put("market_url", "market://details?id=com.example." + id).put("weight", weight)
                .put("icon", "icons/" + id + ".png");
    }

    /**
     * The config answer: a list exit ad of 2 from the inner ads a (weight 1), b (3) and z (0), whose
     * icons are in the resource zip given by its content (served at /res/inner.zip).
     */
    private JSONObject config(byte[] zip) throws Exception {
        String server = sdk.server.url();
        // retry_times allows 2 retries, which the failure tests count as 3 tries. The size and md5
        // are those of the zip passed in, so serving other bytes at the address fails the check.
        // Only a gets a click_callback. show_more with more_list gives the More button, and the
        // single inner aff lives 3600 s unless a test lowers it.
        JSONObject data = new JSONObject()
                .put("ver", "1").put("ttl", 0).put("log_level", 1)
                .put("retry_times", new JSONObject().put("times", 2).put("limit", new JSONArray("[1, 2]")))
                .put("inner_ads_resource", server + "/res/inner.zip")
                .put("inner_ads_resource_size", zip.length)
                .put("inner_ads_resource_md5", md5(zip))
                .put("inner_ads_list", new JSONArray().put(innerAd("a", 1)
                        .put("click_callback", server + "/click/a")).put(innerAd("b", 3)).put(innerAd("z", 0)))
                .put("more_list", new JSONArray().put(new JSONObject().put("tag_name", "More games").put("url", server + "/more.html")))
                .put("ads_config", new JSONObject().put("exit_ads", new JSONObject()
                        .put("exit_ads_type", "list").put("list_number", 2).put("show_more", 1)
                        .put("affs", new JSONArray().put(new JSONObject().put("aff_name", "inner").put("aff_ttl", 3600)))));
        // Wrapped under "data", where exitAds and the tests read the fields back.
        return new JSONObject().put("data", data);
    }

    private JSONObject exitAds(JSONObject answer) throws Exception {
        // Returns the nested object itself, so a test's put changes the answer before start serves
        // it.
        return answer.getJSONObject("data").getJSONObject("ads_config").getJSONObject("exit_ads");
    }

    private UPExitAd start(JSONObject answer) throws Exception {
        // The answer is served before init, so the SDK's config request finds it.
        sdk.serveConfig(answer, "US");
        // Called once per test.
        UPAdsSdk.init(game, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        UPExitAd exitAd = UPExitAd.getInstance(game);
        // Each callback records its own name, so the tests check both which callbacks came and in
        // what order.
        exitAd.setUpExitAdListener(new UPExitAdListener() {
            public void onDisplayed() { events.add("onDisplayed"); }
            public void onExit() { events.add("onExit"); }
            public void onCancel() { events.add("onCancel"); }
            public void onClicked() { events.add("onClicked"); }
            public void onClickedMore() { events.add("onClickedMore"); }
        });
        return exitAd;
    }

    private static void waitReady(UPExitAd exitAd) throws Exception {
        // Polls isReady for up to 30 s. Per waitUnzipped's note, each false answer may start a
        // load.
        SdkTestSupport.waitUntil("the exit ad ready", 30000, exitAd::isReady);
    }

    /**
     * isReady() loads when it finds no ad, keeping the icons there at that moment: a check while the
     * zip unzips can keep a set without the icons still to come, so this waits for the zip marked done.
     */
    private void waitUnzipped() throws Exception {
        // Matches only the exact zip address from the config; a missing mark (null) or another
        // address keeps waiting.
        SdkTestSupport.waitUntil("the zip marked done", 30000,
                () -> (sdk.server.url() + "/res/inner.zip").equals(SpHelper.getString(game, "FINISH_RES_URL_KEY")));
    }

    private static Intent nextStarted() {
        // Consumes the oldest recorded start, so each call returns the next intent once, or null
        // if none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Back pressed with the ad ready: the list screen it starts. */
    private static ActivityController<UPInnerListExitAdActivity> showList(UPExitAd exitAd) {
        exitAd.show();
        Intent intent = nextStarted();
        assertEquals(UPInnerListExitAdActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent so it gets the extras show() put there.
        ActivityController<UPInnerListExitAdActivity> screen = Robolectric.buildActivity(UPInnerListExitAdActivity.class, intent).setup();
        // Runs work posted to the main thread, so the list's rows exist before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View find(Activity activity, String id) {
        // Views are found by resource name through Helper.getResId rather than by generated R ids.
        return activity.findViewById(Helper.getResId(activity, "id", id));
    }

    private static ListView list(Activity screen) {
        return (ListView) find(screen, "ad_inner_exit_list_list");
    }

    /** The titles of the list's rows, each checked to show its icon. */
    private static List<String> rows(Activity screen) {
        ListView list = list(screen);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            titles.add(((TextView) find(row, "ad_inner_exit_list_item_title")).getText().toString());
            ImageView icon = (ImageView) find(row, "ad_inner_exit_list_item_icon");
            // The cast and the bitmap check fail if the row's icon has no decoded image.
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
        // Only laid-out children are checked, so this makes sure no adapter row was skipped.
        assertEquals(list.getAdapter().getCount(), titles.size());
        return titles;
    }

    private static View find(View view, String id) {
        return view.findViewById(Helper.getResId(view.getContext(), "id", id));
    }

    private static void close(ActivityController<?> screen) {
        // The screen must have finished itself through its button or back. Then the lifecycle is
        // driven to destroy, which Robolectric does not do on its own.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void theListShowsOnBackAndTellsExitCancelMoreAndClick() throws Exception {
        byte[] res = zip("icons/a.png", "icons/b.png", "icons/z.png");
        serveFile("res/inner.zip", res);
        sdk.serve("more.html", "<html><body>More games</body></html>");
        UPExitAd exitAd = start(config(res));
        waitUnzipped();
        waitReady(exitAd);
        // Exactly one request: the zip is downloaded once even though both waits ran.
        assertEquals(1, sdk.requests("/res/inner.zip"));

        // The list: the two ads with weight, each with its icon from the zip; z (weight 0) never.
        ActivityController<UPInnerListExitAdActivity> screen = showList(exitAd);
        assertEquals(Arrays.asList("onDisplayed"), events);
        List<String> titles = rows(screen.get());
        // Sorted because the row order comes from the weighted pick and is not fixed.
        assertEquals(Arrays.asList("Game A", "Game B"), sorted(titles));
        assertEquals(View.VISIBLE, find(screen.get(), "ad_inner_exit_list_button_more").getVisibility());
        SdkTestSupport.waitUntil("the show event", 5000, () -> sdk.tracked("_NEW_INNER_SHOW").size() == 1);
        // b, the heavier ad, must be among the offers reported in the single show event.
        assertTrue(sdk.tracked("_NEW_INNER_SHOW").get(0).getString("__show_offer").contains("com.example.b"));

        // More: the more-apps page with the config's title, loading its address.
        find(screen.get(), "ad_inner_exit_list_button_more").performClick();
        assertEquals(Arrays.asList("onDisplayed", "onClickedMore"), events);
        Intent more = nextStarted();
        assertEquals(UPAppsAdsActivity.class.getName(), more.getComponent().getClassName());
        ActivityController<UPAppsAdsActivity> apps = Robolectric.buildActivity(UPAppsAdsActivity.class, more).setup();
        assertEquals("More games", ((TextView) find(apps.get(), "ad_apps_ads_title")).getText().toString());
        String loaded = shadowOf((WebView) find(apps.get(), "ad_apps_ads_webview")).getLastLoadedUrl();
        // The page address carries an appended query, including __config_ver matching the config's
        // ver "1".
        assertTrue(loaded, loaded.startsWith(sdk.server.url() + "/more.html?") && loaded.contains("__config_ver=1"));
        // The page's scripts get no object of the app.
        assertNull(shadowOf((WebView) find(apps.get(), "ad_apps_ads_webview")).getJavascriptInterface("activity"));
        find(apps.get(), "ad_apps_ads_close").performClick();
        close(apps);

        // A row's button: the click callback, the market link and onClicked.
        int rowA = titles.indexOf("Game A");
        find(list(screen.get()).getChildAt(rowA), "ad_inner_exit_list_item_free").performClick();
        assertEquals("market://details?id=com.example.a", nextStarted().getDataString());
        // Only a has a click callback, so exactly one request there is expected.
        SdkTestSupport.waitUntil("the click callback", 5000, () -> sdk.requests("/click/a") == 1);
        SdkTestSupport.waitUntil("the click event", 5000, () -> sdk.tracked("_NEW_INNER_CLICK").size() == 1);

        // Cancel closes the list and the game goes on; the next back press finds the ad ready again.
        find(screen.get(), "ad_inner_exit_list_button_cancel").performClick();
        close(screen);
        assertEquals(Arrays.asList("onDisplayed", "onClickedMore", "onClicked", "onCancel"), events);
        // After cancel the ad must become ready again for the next back press.
        waitReady(exitAd);

        // Back on the list counts as cancel too.
        screen = showList(exitAd);
        screen.get().onBackPressed();
        close(screen);
        waitReady(exitAd);

        // Yes: the player leaves.
        events.clear();
        screen = showList(exitAd);
        find(screen.get(), "ad_inner_exit_list_button_yes").performClick();
        close(screen);
        assertEquals(Arrays.asList("onDisplayed", "onExit"), events);
    }

    private static List<String> sorted(List<String> list) {
        // Copies so the caller's list keeps its row order for indexOf.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void theAdsArePickedByWeight() throws Exception {
        byte[] res = zip("icons/a.png", "icons/b.png", "icons/z.png");
        serveFile("res/inner.zip", res);
        UPExitAd exitAd = start(config(res));
        waitReady(exitAd);

        // One ad at a time from the config's inner ads: a (weight 1) a quarter of the time, b (3)
        // three quarters, z (0) never.
        InnerListExitAd one = new InnerListExitAd(game);
        // One ad per load, so each load records exactly one pick.
        one.setCount(1);
        Map<String, Integer> picks = new LinkedHashMap<>();
        // Expected picks for a are 4000 × 1/(1+3) = 1000; the check allows 850 to 1150.
        for (int i = 0; i < 4000; i++) {
            one.load();
            AdSlot2 picked = one.getSelectedAds().get(0);
            picks.merge(picked.id, 1, Integer::sum);
        }
        assertNull(picks.get("z"));
        assertTrue(picks.toString(), picks.get("a") > 850 && picks.get("a") < 1150);
    }

    @Test
    public void anAdWhoseIconIsMissingIsDropped() throws Exception {
        // b's icon is left out of the zip, and z has weight 0, so a is the only row.
        byte[] res = zip("icons/a.png", "icons/z.png");
        serveFile("res/inner.zip", res);
        UPExitAd exitAd = start(config(res));
        waitReady(exitAd);

        ActivityController<UPInnerListExitAdActivity> screen = showList(exitAd);
        assertEquals(Arrays.asList("Game A"), rows(screen.get()));
    }

    @Test
    public void aLinkNoAppOpensIsStillAClick() throws Exception {
        byte[] res = zip("icons/a.png", "icons/b.png");
        serveFile("res/inner.zip", res);
        UPExitAd exitAd = start(config(res));
        waitReady(exitAd);

        // No store app: opening the market link fails, the game goes on and the click is told.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<UPInnerListExitAdActivity> screen = showList(exitAd);
        // Either row works, since both a and b have market links.
        find(list(screen.get()).getChildAt(0), "ad_inner_exit_list_item_free").performClick();
        assertEquals(Arrays.asList("onDisplayed", "onClicked"), events);
    }

    @Test
    public void aFailedDownloadIsRetriedTwiceThenDropped() throws Exception {
        byte[] res = zip("icons/a.png", "icons/b.png");
        // Nothing is written at res/inner.zip, so every request for it fails.
        UPExitAd exitAd = start(config(res));

        // Nothing at the address: each of the 3 tries is a download that asks 3 times, a second
        // apart in real time.
        SdkTestSupport.waitUntil("3 tries", 600000, () -> sdk.requests("/res/inner.zip") == 9);
        SdkTestSupport.pass(30000);
        // Still 9 after the extra 30 s, so no fourth try started.
        assertEquals(9, sdk.requests("/res/inner.zip"));
        assertFalse(exitAd.isReady());
        // No done mark, because no zip was ever accepted.
        assertNull(SpHelper.getString(game, "FINISH_RES_URL_KEY"));
    }

    @Test
    public void aWrongMd5IsRetriedTwiceThenDropped() throws Exception {
        byte[] res = zip("icons/a.png", "icons/b.png");
        // A one-entry zip whose md5 differs from the config's.
        serveFile("res/inner.zip", zip("icons/a.png"));
        UPExitAd exitAd = start(config(res));

        // One request per try here, 3 in all.
        SdkTestSupport.waitUntil("3 tries", 60000, () -> sdk.requests("/res/inner.zip") == 3);
        SdkTestSupport.pass(30000);
        assertEquals(3, sdk.requests("/res/inner.zip"));
        assertFalse(exitAd.isReady());
        assertNull(SpHelper.getString(game, "FINISH_RES_URL_KEY"));
    }

    @Test
    public void aRetryGetsTheRightZip() throws Exception {
        byte[] res = zip("icons/a.png", "icons/b.png");
        // A whole file of the same size whose md5 is wrong (a short one is resumed instead).
        serveFile("res/inner.zip", zip("icons/b.png", "icons/a.png"));
        UPExitAd exitAd = start(config(res));

        SdkTestSupport.waitUntil("the first try", 60000, () -> sdk.requests("/res/inner.zip") == 1);
        // Swapped after the first try, so the retry gets the right bytes.
        serveFile("res/inner.zip", res);
        waitUnzipped();
        waitReady(exitAd);
        // The bad first try plus the good retry give 2 requests.
        assertEquals(2, sdk.requests("/res/inner.zip"));
        assertEquals(Arrays.asList("Game A", "Game B"), sorted(rows(showList(exitAd).get())));
    }

    @Test
    public void theAdStaysReadyPastItsTtl() throws Exception {
        byte[] res = zip("icons/a.png", "icons/b.png");
        serveFile("res/inner.zip", res);
        JSONObject answer = config(res);
        // The aff's ttl is lowered to 1 s.
        exitAds(answer).getJSONArray("affs").getJSONObject(0).put("aff_ttl", 1);
        UPExitAd exitAd = start(answer);
        waitReady(exitAd);

        // The ad's age is real time.
        Thread.sleep(1100);
        // The expired ad is not ready, and the later wait shows it reloads on its own.
        assertFalse(exitAd.isReady());
        SdkTestSupport.waitUntil("the exit ad ready again", 5000, exitAd::isReady);
    }

    @Test
    public void theSingleExitAdShowsItsDownloadedImage() throws Exception {
        byte[] res = zip("icons/a.png");
        serveFile("res/inner.zip", res);
        byte[] image = png(0x3366cc);
        serveFile("img/a_v.png", image);
        JSONObject answer = config(res);
        exitAds(answer).put("exit_ads_type", "single");
        // The list is replaced by a alone, with a portrait image given its own size and md5.
        JSONArray ads = new JSONArray().put(innerAd("a", 1).put("img_v", sdk.server.url() + "/img/a_v.png")
                .put("img_v_size", image.length).put("img_v_md5", md5(image)));
        answer.getJSONObject("data").put("inner_ads_list", ads);
        UPExitAd exitAd = start(answer);
        waitReady(exitAd);

        exitAd.show();
        Intent intent = nextStarted();
        assertEquals(UPInnerSingleExitAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UPInnerSingleExitAdActivity> screen = Robolectric.buildActivity(UPInnerSingleExitAdActivity.class, intent).setup();
        ImageView shown = (ImageView) find(screen.get(), "ad_inner_exit_single_image");
        // 16 is the width of the served PNG, so the downloaded image itself is shown.
        assertEquals(16, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        find(screen.get(), "ad_inner_exit_single_button_yes").performClick();
        close(screen);
        assertEquals(Arrays.asList("onDisplayed", "onExit"), events);
    }
}
