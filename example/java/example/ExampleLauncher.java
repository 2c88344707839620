package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.up.ads.UPAdsSdk;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.analytics.AnalysisFacade;

import net.zalnetix.online.OnLineParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Starts the example under Robolectric with the stand-in server answering from example/server:
 * mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	private static boolean allReady(AdConfigItem[] positions) {
		for (AdConfigItem position : positions) {
			if (RequestStrategyFactory.create(position).getReadyAffNames().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** A copy of example/server with SERVER in the SDK's config standing for the server, and the inner ads' images. */
	private static File serverFolder() throws Exception {
		File root = Files.createTempDirectory("example-server").toFile();
		Path from = new File("example/server").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path to = root.toPath().resolve(from.relativize(file));
				Files.createDirectories(to.getParent());
				Files.copy(file, to);
			}
		}
		byte[] png = Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		new File(root, "img").mkdirs();
		for (String name : new String[] {"h", "v", "button", "icon"}) {
			Files.write(new File(root, "img/" + name + ".png").toPath(), png);
		}
		return root;
	}

	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer(serverFolder());
		System.setProperty("zalnetix.params.url", server.url() + "/config.json");
		System.setProperty("zalnetix.geocoder.url", server.url() + "/geocoder");
		System.setProperty("up.ads.server", server.url());

		// The device has a GPS fix in Beijing.
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);

		ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
		SharedPreferences prefs = game.get().getSharedPreferences("LazyerLib", 0);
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
		for (int i = 0; i < 600 && (positions == null || !allReady(positions)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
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
		game.get().onActivityResult(7, 0, null);
		game.pause().stop().destroy();
		for (StandInServer.Request request : server.requests) {
			ExampleActivity.print("server got: " + request);
		}
		server.stop();
	}
}
