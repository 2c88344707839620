/*
 * Static entry points that start the library and pass activity lifecycle events on.
 * initLazyerLibrary sets things up in a fixed order: first the activity, which ConfigUtil and
 * GameInfo read, then the config and game info, then ads, analytics, payment and game service,
 * each only when its factory returns an instance. The lifecycle methods forward each event to
 * whichever of those instances exist, so the host activity calls them from its matching callbacks.
 */
package net.zalnetix.util;

import android.app.Activity;
import android.content.Intent;

import net.zalnetix.factory.AdsFactory;
import net.zalnetix.factory.AnalysisFactory;
import net.zalnetix.factory.GameServiceFactory;
import net.zalnetix.factory.IAPFactory;

/*
 * 初始化SDK类
 */

public class LazyerLib {
	public static void initLazyerLibrary(Activity activity, String packageName,String configFolder, String configPath) {
		// Must come first, because ConfigUtil.InitConfig and GameInfo's asset read both use this
		// activity.
		ActivityUtil.getInstance().init(activity);
		ConfigUtil.getInstance().InitConfig(packageName);
		GameInfo.getInstance().init(configFolder, configPath);

		if (AdsFactory.getIAdsInstance() != null) {
			AdsFactory.getIAdsInstance().initSdk();
			AdsFactory.getIAdsInstance().initBannerAD();
			AdsFactory.getIAdsInstance().initInterstitialAD();
		}

		if (AnalysisFactory.getInstance() != null) {
			AnalysisFactory.getInstance().init(
					ActivityUtil.getInstance().getAppActivity());
		}

		if (IAPFactory.getIAPInstance() != null) {
			IAPFactory.getIAPInstance().initSdk("");
		}

		if (GameServiceFactory.getGSInstance() != null) {
			GameServiceFactory.getGSInstance().init(
					ActivityUtil.getInstance().getAppActivity());
		}
	}
	
	public static void initLazyerLibrary(Activity activity, String packageName,String configFolder) {
		// An empty configPath makes GameInfo read gi_data.dat from assets.
		LazyerLib.initLazyerLibrary(activity, packageName,configFolder,"");
	}

	public static void onResume() {
		if (AnalysisFactory.getInstance() != null) {
			AnalysisFactory.getInstance().onResume();
		}
		
		if (IAPFactory.getIAPInstance() != null) {
			IAPFactory.getIAPInstance().onResume();
		}
	}

	public static void onDestory() {
		if (IAPFactory.getIAPInstance() != null) {
			// Payment is shut down before ads.
			IAPFactory.getIAPInstance().onDestory();
		}
		
		if (AdsFactory.getIAdsInstance() != null) {
			AdsFactory.getIAdsInstance().onDestory();
		}
		
	}

	public static void onPause() {
		if (AnalysisFactory.getInstance() != null) {
			AnalysisFactory.getInstance().onPause();
		}
		
		if (IAPFactory.getIAPInstance() != null) {
			IAPFactory.getIAPInstance().onPause();
		}
	}

	public static void onStart() {
		if (GameServiceFactory.getGSInstance() != null) {
			GameServiceFactory.getGSInstance().onStart(
					ActivityUtil.getInstance().getAppActivity());
		}
	}

	public static void onStop() {
		if (GameServiceFactory.getGSInstance() != null) {
			GameServiceFactory.getGSInstance().onStop();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (GameServiceFactory.getGSInstance() != null) {
			GameServiceFactory.getGSInstance().onActivityResult(requestCode,
					resultCode, data);
		}
		
		if (IAPFactory.getIAPInstance() != null) {
			IAPFactory.getIAPInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
}
