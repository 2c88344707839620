/*
 * Finds the device's position from a cached GPS or network fix and resolves it to an address on a
 * background thread, storing the province through ShareBaseUtil. init drives the flow:
 * getGPSNetLocalInfo checks that a provider is on, setup registers the shared listener with each
 * enabled provider and collects their cached fixes, getBetterLocation picks between two fixes, and
 * locationWithBaidu sends the coordinates to a geocoding endpoint. System services come from the
 * activity held by ActivityUtil, which must be available before init.
 */
package net.zalnetix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//定位

public class LocationUtil {
	private static LocationUtil locationUtil;

	/**
	 * Created on first call, then reused.
	 */
	public static LocationUtil getInstance() {
		if (locationUtil == null)
			locationUtil = new LocationUtil();
		return locationUtil;
	}

	private String locationInfo;
	/**
	 * Returns before any address is stored, since the request runs on its own thread; nothing is
	 * sent when no fix is found.
	 */
	public void init()
	{
		Location loc = null;
		loc = getGPSNetLocalInfo();
		if(loc != null)
			locationWithBaidu(loc);
	}
	/**
	 * Returns null when both providers are off, when no fix is cached, or when any exception is
	 * thrown; exceptions are logged, not passed on.
	 */
	private Location getGPSNetLocalInfo() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) ActivityUtil
					.getInstance().getAppActivity()
					.getSystemService(Context.LOCATION_SERVICE);

			boolean gpsIsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkIsEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if ( gpsIsEnabled || networkIsEnabled) {
				location = setup(locationManager);

			} else {
				Log.d("lazyerLib", "未开启位置服务");
			}

		} catch (Exception e) {
			Log.d("lazyerLib", "Error:" + e.toString());
		}
		return location;
	}

	/**
	 * Fixes come only from getLastKnownLocation, so a result needs one cached before the request;
	 * the first fix delivered here ends the updates.
	 */
	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			((LocationManager) ActivityUtil.getInstance().getAppActivity()
					.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Registers for updates every 10 s or 10 m, then returns the provider's cached fix, which may
	 * be null; a disabled provider gives null. Registering without a Looper argument needs the
	 * calling thread to have a Looper.
	 */
	private Location requestUpdatesFromProvider(final String provider,
			LocationManager locationManager) {
		Location location = null;
			if (locationManager.isProviderEnabled(provider)) {

				locationManager.requestLocationUpdates(provider, // provder
						10000, // 间隔时间，单位毫秒
						10, // 距离间隔
						listener);
				location = locationManager.getLastKnownLocation(provider);
			}
		return location;
	}

	private Location setup(final LocationManager locationManager) {

		Location gpsLocation = null;

		Location networkLocation = null;
		// Clears any registration from an earlier call before registering again.
		locationManager.removeUpdates(listener);

		gpsLocation = requestUpdatesFromProvider(
				LocationManager.GPS_PROVIDER, locationManager);
		networkLocation = requestUpdatesFromProvider(
				LocationManager.NETWORK_PROVIDER, locationManager);
		// With a fix in hand the updates are no longer needed.
		if (gpsLocation != null || networkLocation != null)
			locationManager.removeUpdates(listener);

		// The GPS fix goes in as the new fix and the network fix as the current best.
		if (gpsLocation != null && networkLocation != null) {
			return getBetterLocation(gpsLocation, networkLocation);
		} else if (gpsLocation != null) {
			return gpsLocation;
		} else if (networkLocation != null) {
			return networkLocation;
		}
		return null;

	}

	private static final int TEN_SECONDS = 1000 * 10;

	/**
	 * A null current best returns the new fix. Otherwise age decides first: more than ten seconds
	 * newer wins and more than ten seconds older loses. Past that the smaller accuracy radius
	 * wins, and when the radii match a newer fix wins.
	 */
	protected Location getBetterLocation(Location newLocation,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			return newLocation;
		}

		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TEN_SECONDS;
		boolean isSignificantlyOlder = timeDelta < -TEN_SECONDS;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return newLocation;
		} else if (isSignificantlyOlder) {
			return currentBestLocation;
		}

		// The cast truncates, so radii 10.4 and 10.0 give 0: neither more nor less accurate, and a
		// newer fix then wins.
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
				.getAccuracy());

		boolean isLessAccurate = accuracyDelta > 0;

		boolean isMoreAccurate = accuracyDelta < 0;

		// A same-provider fix 5 s newer with radius 150 against 20 gives 130, under 200, so the
		// newer fix is kept.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
				currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return newLocation;
		} else if (isNewer && !isLessAccurate) {
			return newLocation;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return newLocation;
		}
		return currentBestLocation;
	}

	/**
	 * Two null providers count as the same.
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Callers get no result or error back; the outcome shows only in the stored province and the
	 * logs.
	 */
	public void locationWithBaidu(final Location loc) {
		new Thread() {
			public void run() {
				super.run();

				String ak = "YOUR_BAIDU_MAP_KEY";
				// The base address can be overridden with the zalnetix.geocoder.url system
				// property.
				String url = System.getProperty("zalnetix.geocoder.url", "https://api.map.baidu.com/geocoder") + "?output=json&location="
						+ loc.getLatitude()
						+ ","
						+ loc.getLongitude()
						+ "&key=" + ak;

				// key is masked in the log output
				Log.e("url", url.replace(ak, "***"));
				try {
					HttpGet httpRequest = new HttpGet(url);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Only a 200 response updates locationInfo and the stored province; failures
					// are logged and nothing is stored.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						locationInfo = EntityUtils.toString(httpResponse
								.getEntity());
						SItude si = new SItude(locationInfo);
						Log.e("result", locationInfo.toString());
						Log.e("pov", String.valueOf(si.getProvince()));
						ShareBaseUtil.getInstance().Put("province",
								si.getProvince());
						
					}
					httpclient.getConnectionManager().shutdown();
				} catch (ClientProtocolException e) {
					Log.d("location:ClientProtocolException", e.toString());
				} catch (IOException e) {
					Log.d("location:IOException", e.toString());
				}
			}
		}.start();
	}
}
