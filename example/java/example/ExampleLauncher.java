package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.up.ads.tool.analytics.AnalysisFacade;

import net.zalnetix.online.OnLineParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the example under Robolectric with the stand-in server answering from example/server:
 * mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer(new File("example/server"));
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
		game.get().onActivityResult(7, 0, null);
		game.pause().stop().destroy();
		for (StandInServer.Request request : server.requests) {
			ExampleActivity.print("server got: " + request);
		}
		server.stop();
	}
}
