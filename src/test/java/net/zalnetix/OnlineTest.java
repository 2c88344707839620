/*
 * Robolectric tests that run the library's online-parameter fetch and its location-to-province
 * lookup against a local test server whose files are written into a JUnit temporary folder. Each
 * test points the library at that server through a system property, calls into the library, and
 * uses runAndJoin to wait for the worker threads the call started before checking the recorded
 * requests, the fetched values or shared preferences. The server field is created lazily by serve
 * and stopped after each test. Location tests enable the network provider on Robolectric's shadow
 * LocationManager and feed it fixes.
 */
package net.zalnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import net.zalnetix.online.OnLineParam;
import net.zalnetix.util.ActivityUtil;
import net.zalnetix.util.LocationUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/** OnLineParam and LocationUtil against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Gives each test a fresh directory, which serve fills with response bodies and the server
	 * uses as its root.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stays null in a test that never serves anything, which is why stop checks it.
	 */
	private StandInServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Writes body as a UTF-8 file named path under the temporary folder and starts the server only
	 * on the first call, so later calls just add files to the same root.
	 */
	private void serve(String path, String body) throws Exception {
		File root = folder.getRoot();
		Files.write(new File(root, path).toPath(), body.getBytes("UTF-8"));
		if (server == null) {
			server = new StandInServer(root);
		}
	}

	/** Runs the call and waits for the threads of the library that it started to end. */
	private static void runAndJoin(Runnable call) throws InterruptedException {
		// Snapshot the live threads first so that only threads started by call are joined.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		call.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// A plain Thread has class java.lang.Thread, so only new threads of net.zalnetix
			// classes are joined, each for at most 30 seconds; one still running after that is
			// left alone.
			if (!before.contains(thread) && thread.getClass().getName().startsWith("net.zalnetix")) {
				thread.join(30000);
			}
		}
	}

	@Test
	public void onlineParamsDefaultUntilFetchedThenAnswerFromTheServer() throws Exception {
		OnLineParam params = OnLineParam.getInstance();
		assertEquals("", params.getStringParam("welcome"));

		// An unreachable server leaves the defaults.
		serve("config.json", "{\"welcome\":\"hi\",\"lives\":\"3\",\"sound\":true}");
		// Keep the URL, then stop the server, so init aims at an address where nothing answers.
		String url = server.url();
		server.stop();
		System.setProperty("zalnetix.params.url", url + "/config.json");
		runAndJoin(() -> params.init("com.game", "zt_a"));
		// The served config holds lives as 3, so reading 0 shows the failed fetch left the
		// defaults.
		assertEquals(0, params.getIntParam("lives"));

		// A new server on the same folder serves the config.json written above; the property is
		// set again because its URL may differ from the stopped one.
		server = new StandInServer(folder.getRoot());
		System.setProperty("zalnetix.params.url", server.url() + "/config.json");
		runAndJoin(() -> params.init("com.game", "zt_a"));
		// init's two arguments reach the server as the pkg and channel query values.
		assertEquals("/config.json?pkg=com.game&&channel=zt_a", server.requests.get(0).uri);
		assertEquals("hi", params.getStringParam("welcome"));
		// The JSON string "3" reads back as the int 3, and the JSON true as true.
		assertEquals(3, params.getIntParam("lives"));
		assertTrue(params.getBooleanParam("sound"));
		// Keys absent from the config give the empty string and false.
		assertEquals("", params.getStringParam("missing"));
		assertFalse(params.getBooleanParam("missing"));
	}

	@Test
	public void locationStoresTheGeocodedProvince() throws Exception {
		serve("geocoder", "{\"status\":\"OK\",\"result\":{\"location\":{\"lat\":31.2,\"lng\":121.5},"
				+ "\"formatted_address\":\"x\",\"addressComponent\":{\"city\":\"Shanghai\",\"district\":\"d\","
				+ "\"province\":\"Shanghai\",\"street_number\":\"2\"}}}");
		System.setProperty("zalnetix.geocoder.url", server.url() + "/geocoder");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityUtil.getInstance().init(activity);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// The fix is simulated before init; its 31.2, 121.5 must reappear in the geocoder query.
		shadowOf(manager).simulateLocation(fix);

		runAndJoin(() -> LocationUtil.getInstance().init());

		assertTrue(server.requests.get(0).uri.startsWith("/geocoder?output=json&location=31.2,121.5"));
		// The province from the served reply lands in the LazyerLib preferences of this same
		// activity, opened in mode 0.
		assertEquals("Shanghai", activity.getSharedPreferences("LazyerLib", 0).getString("province", null));
		// The fix in hand ends the location updates.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void locationUpdatesWithoutAFixEndAtTheFirstFix() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityUtil.getInstance().init(activity);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		LocationUtil.getInstance().init();
		// With no fix yet, init leaves exactly one location listener registered.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		shadowOf(manager).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		// Idling the main looper delivers the queued fix, after which the listener is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}
}
