/*
 * Runs ExampleActivity end to end under Robolectric against a server serving a temporary copy of
 * example/server. The copy gets an inner-ads zip and a rewritten config, system properties point
 * the libraries at the server, and a GPS fix is simulated before the activity is built. The test
 * accepts consent and then calls the activity's steps in order. It advances the paused main looper
 * with idle() and waits in bounded loops, so a missing answer ends a wait instead of hanging. It
 * drives the exit ad screens by building each started activity from its intent, and finally prints
 * every request the server received.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.up.ads.UPAdsSdk;
import com.up.ads.UPExitAd;
import com.up.ads.adapter.exit.inner.UPAppsAdsActivity;
import com.up.ads.adapter.exit.inner.list.UPInnerListExitAdActivity;
import com.up.ads.debug.UPRewardVideoDebugActivity;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.Helper;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import net.zalnetix.online.OnLineParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/**
 * Starts the example under Robolectric with the stand-in server answering from example/server:
 * mvn -B -q test -Dtest='*ExampleLauncher'
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	/** Runs the main looper for 100 ms of the clock: the networks answer there and the SDK's delayed work follows the clock. */
	private static void idle() throws InterruptedException {
		// The looper clock moves only through idleFor, which runs the tasks due in the next 100
		// ms; the short real sleep gives other threads time to post their results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(10);
	}

	/**
	 * Idles until the flag flips, at most 900 times: 90 s of looper clock and at least 9 s of real
	 * time.
	 */
	private static void waitForClose(ExampleActivity game) throws InterruptedException {
		game.adClosed = false;
		for (int i = 0; i < 900 && !game.adClosed; i++) {
			idle();
		}
	}

	/** The texts a screen shows, in order. */
	private static String texts(View view) {
		// A TextView, buttons included, yields its text plus " | ", a group joins its children
		// depth first, and any other view adds nothing; a layout holding "A" and "B" gives "A | B
		// | ".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " | ";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/**
	 * An empty array gives true.
	 */
	private static boolean allReady(AdConfigItem[] positions) {
		for (AdConfigItem position : positions) {
			if (RequestStrategyFactory.create(position).getReadyAffNames().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** A copy of example/server, for the files that are made at the start. */
	static File serverFolder() throws Exception {
		// A fresh temp folder, so the zip and the rewritten config never touch example/server and
		// Files.copy never meets an existing target.
		File root = Files.createTempDirectory("example-server").toFile();
		Path from = new File("example/server").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// The stream is cast to Iterable through its iterator method so for-each can walk it;
			// the try closes the stream.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path to = root.toPath().resolve(from.relativize(file));
				Files.createDirectories(to.getParent());
				Files.copy(file, to);
			}
		}
		return root;
	}

	/**
	 * The inner ads' resource zip with their icons, named in the SDK's config with its size and md5,
	 * and SERVER in the config standing for the server.
	 */
	static void innerAdsResources(File root, String url) throws Exception {
		byte[] png = Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Size and digest are read after the stream closes, because the zip's central directory is
		// only written on close.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : new String[] {"icons/1.png", "icons/2.png"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(png);
				out.closeEntry();
			}
		}
		new File(root, "res").mkdirs();
		Files.write(new File(root, "res/inner.zip").toPath(), zip.toByteArray());
		File file = new File(root, "config");
		// Every "SERVER" becomes the server's URL before parsing, and the config must hold a
		// "data" object.
		JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("SERVER", url));
		config.getJSONObject("data").put("inner_ads_resource", url + "/res/inner.zip")
				.put("inner_ads_resource_size", zip.size())
				.put("inner_ads_resource_md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip.toByteArray()))));
		Files.write(file.toPath(), config.toString().getBytes("UTF-8"));
	}

	private static <T extends View> T findView(Activity activity, String id) {
		return activity.findViewById(Helper.getResId(activity, "id", id));
	}

	/** The player presses back: the exit ad's list screen, as the system would start it. */
	private static ActivityController<UPInnerListExitAdActivity> back(ActivityController<ExampleActivity> game) {
		// Needs a ready exit ad; otherwise onBackPressed quits and no intent is started. The idle
		// after setup lets the list fill before its rows are read.
		game.get().onBackPressed();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<UPInnerListExitAdActivity> exit = Robolectric.buildActivity(UPInnerListExitAdActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = findView(exit.get(), "ad_inner_exit_list_list");
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(Helper.getResId(exit.get(), "id", "ad_inner_exit_list_item_title"));
			ExampleActivity.print("exit ad list row " + (i + 1) + ": " + title.getText());
		}
		return exit;
	}

	@Test
	public void run() throws Exception {
		File root = serverFolder();
		StandInServer server = new StandInServer(root);
		// Needs server.url, so the server starts first; the properties below are set before the
		// activity exists.
		innerAdsResources(root, server.url());
		System.setProperty("zalnetix.params.url", server.url() + "/config.json");
		System.setProperty("zalnetix.geocoder.url", server.url() + "/geocoder");
		System.setProperty("up.ads.server", server.url());

		// The device has a GPS fix in Beijing.
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The fix is in place before onCreate calls LocationUtil.init, and its time is now, so it
		// counts as recent.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);

		ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
		// The player accepts on the consent screen.
		Activity consent = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class,
				shadowOf(game.get()).getNextStartedActivity()).setup().get();
		// Accepting fires the SDK's accept callback, which runs startAds.
		consent.findViewById(Helper.getResId(consent, "id", "ad_privacy_notify_accept")).performClick();
		SharedPreferences prefs = game.get().getSharedPreferences("LazyerLib", 0);
		// Polled with real sleeps for up to 30 s, because these values arrive without the looper
		// being idled.
		for (int i = 0; i < 300 && (prefs.getString("province", null) == null
				|| OnLineParam.getInstance().getStringParam("welcome").isEmpty()); i++) {
			Thread.sleep(100);
		}
		game.get().readOnlineParams();
		for (int i = 0; i < 100 && !server.requests.toString().contains("example_start"); i++) {
			Thread.sleep(100);
		}
		ExampleActivity.print("analytics user id: " + AnalysisFacade.getUserId());
		ExampleActivity.print("province stored: " + prefs.getString("province", null));

		// The ad networks answer on the main looper and the SDK's delayed work follows the clock.
		OnlineConfig config = OnlineConfig.getInstance();
		AdConfigItem[] positions = null;
		// Up to 600 steps, 60 s of clock; positions stays null until the exit config exists, and
		// the loop ends once all three positions have a ready network.
		for (int i = 0; i < 600 && (positions == null || !allReady(positions)); i++) {
			idle();
			if (config.getExitConfig("EXIT_exit_ads") != null) {
				positions = new AdConfigItem[] {config.getInterstitialConfig("INTERSTITIAL_main"),
						config.getRewardedVideoConfig("REWARDVIDEO_rewarded_video"), config.getExitConfig("EXIT_exit_ads")};
			}
		}
		ExampleActivity.print("ads SDK inited: " + UPAdsSdk.isInited() + ", zone foreign: " + UPAdsSdk.sIsIpForeign);
		for (AdConfigItem position : positions) {
			ExampleActivity.print("ads position " + position.getAdType() + "_" + position.getName() + " loaded: "
					+ RequestStrategyFactory.create(position).getReadyAffNames());
		}
		game.get().playWithBanner();
		shadowOf(Looper.getMainLooper()).idle();

		game.get().fetchAbtConfig();
		// Up to 300 steps, 30 s of clock, for the A/B answer.
		for (int i = 0; i < 300 && UPAdsSdk.getAbtConfig("shop_price") == null; i++) {
			idle();
		}
		game.get().printAbtConfig();

		game.get().showInterstitial();
		// Each ad must close or fail before the next starts, since both signal through the same
		// adClosed flag.
		waitForClose(game.get());
		game.get().showRewardedVideo();
		waitForClose(game.get());

		game.get().openRewardVideoDebug();
		Activity debug = Robolectric.buildActivity(UPRewardVideoDebugActivity.class,
				shadowOf(game.get()).getNextStartedActivity()).setup().get();
		// 30 steps, 3 s of clock, so the debug screen fills before its texts are read.
		for (int i = 0; i < 30; i++) {
			idle();
		}
		ExampleActivity.print("debug screen: " + texts(debug.findViewById(android.R.id.content)));
		debug.finish();

		// Back: the exit ad's list on screen; more (the more-apps page), then cancel.
		ActivityController<UPInnerListExitAdActivity> exit = back(game);
		((View) findView(exit.get(), "ad_inner_exit_list_button_more")).performClick();
		ActivityController<UPAppsAdsActivity> apps = Robolectric.buildActivity(UPAppsAdsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ExampleActivity.print("more apps page: " + ((TextView) findView(apps.get(), "ad_apps_ads_title")).getText() + ", loading "
				+ shadowOf((WebView) findView(apps.get(), "ad_apps_ads_webview")).getLastLoadedUrl().split("\\?")[0]);
		((View) findView(apps.get(), "ad_apps_ads_close")).performClick();
		apps.pause().stop().destroy();
		((View) findView(exit.get(), "ad_inner_exit_list_button_cancel")).performClick();
		exit.pause().stop().destroy();
		// Back again once the next exit ad is ready: a tap on an ad, then yes.
		for (int i = 0; i < 100 && !UPExitAd.getInstance(game.get()).isReady(); i++) {
			idle();
		}
		exit = back(game);
		((ListView) findView(exit.get(), "ad_inner_exit_list_list")).getChildAt(0)
				.findViewById(Helper.getResId(exit.get(), "id", "ad_inner_exit_list_item_free")).performClick();
		ExampleActivity.print("opened: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		((View) findView(exit.get(), "ad_inner_exit_list_button_yes")).performClick();
		exit.pause().stop().destroy();
		// True after yes, because the exit listener's onExit finished the game.
		ExampleActivity.print("game finishing: " + game.get().isFinishing());
		game.get().onActivityResult(7, 0, null);
		game.pause().stop().destroy();
		for (StandInServer.Request request : server.requests) {
			ExampleActivity.print("server got: " + request.method + " " + request.uri.split("\\?")[0]);
		}
		server.stop();
	}
}
