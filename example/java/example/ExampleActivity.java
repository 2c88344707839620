package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.ads.wrapper.banner.BannerAdWrapper;
import com.up.ads.wrapper.banner.UPBannerAdListener;

import net.zalnetix.factory.AdsFactory;
import net.zalnetix.factory.AnalysisFactory;
import net.zalnetix.factory.GameServiceFactory;
import net.zalnetix.factory.IAPFactory;
import net.zalnetix.factory.IAds;
import net.zalnetix.factory.IAnalysis;
import net.zalnetix.factory.IGameService;
import net.zalnetix.factory.IIAP;
import net.zalnetix.online.OnLineParam;
import net.zalnetix.util.ActivityUtil;
import net.zalnetix.util.AssetsUtil;
import net.zalnetix.util.ConfigUtil;
import net.zalnetix.util.GameInfo;
import net.zalnetix.util.LazyerLib;
import net.zalnetix.util.LocationUtil;
import net.zalnetix.util.ManifestManagerUtil;
import net.zalnetix.util.PhoneInfoUtil;

/**
 * A game's Activity using the libraries the way a game does; it prints what each call returns.
 */
public class ExampleActivity extends Activity {
	FrameLayout layout;
	BannerAdWrapper banner;

	static void print(String line) {
		System.out.println("[example] " + line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.getInstance().init(this);
		ActivityUtil.getInstance().keepScreenOn();
		ActivityUtil.getInstance().controlStreamMusic();

		AdsFactory.setIAdsInstance(new IAds() {
			public void initSdk() { print("ads plug-in: initSdk"); }
			public void initBannerAD() { print("ads plug-in: initBannerAD"); }
			public void initInterstitialAD() { print("ads plug-in: initInterstitialAD"); }
			public void onDestory() { print("ads plug-in: onDestory"); }
		});
		AnalysisFactory.setInstance(new IAnalysis() {
			public void init(Activity activity) { print("analysis plug-in: init"); }
			public void onResume() { print("analysis plug-in: onResume"); }
			public void onPause() { print("analysis plug-in: onPause"); }
		});
		IAPFactory.setIAPInstance(new IIAP() {
			public void initSdk(String param) { print("IAP plug-in: initSdk(\"" + param + "\")"); }
			public void onResume() { print("IAP plug-in: onResume"); }
			public void onPause() { print("IAP plug-in: onPause"); }
			public void onDestory() { print("IAP plug-in: onDestory"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				print("IAP plug-in: onActivityResult " + requestCode);
			}
		});
		GameServiceFactory.setGSInstance(new IGameService() {
			public void init(Activity activity) { print("game service plug-in: init"); }
			public void onStart(Activity activity) { print("game service plug-in: onStart"); }
			public void onStop() { print("game service plug-in: onStop"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				print("game service plug-in: onActivityResult " + requestCode);
			}
		});

		LazyerLib.initLazyerLibrary(this, getPackageName(), "config");
		print("screen " + ConfigUtil.getInstance().screenWidth + "x" + ConfigUtil.getInstance().screenHeight
				+ ", GAME_ID " + GameInfo.getInstance().GAME_ID + " (no gi_data.dat in the example)");
		print("asset hello.txt: " + AssetsUtil.getInstance().getAssetFileWithFileName("hello.txt"));
		print("version name: " + ManifestManagerUtil.getInstance().getVersionName());
		PhoneInfoUtil phone = PhoneInfoUtil.getInstance();
		print("phone: SDK " + phone.getSDKVersion() + ", OS " + phone.getOsVersion() + ", IMEI "
				+ phone.getTelIMEI() + ", provider " + phone.getProvidersName() + ", SIM " + phone.hasSimCard());

		OnLineParam.getInstance().init(getPackageName(), "zt_example");

		UPAdsSdk.init(this, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
		UPAdsSdk.setCustomerId("player-1");
		print("ads SDK open id: " + UPAdsSdk.getOpenId(this));

		layout = new FrameLayout(this);
		setContentView(layout);
		banner = new BannerAdWrapper(this, "bottom");
		banner.setUpBannerAdListener(new UPBannerAdListener() {
			public void onDisplayed() {
				View view = banner.getBannerView();
				if (view.getParent() == null) layout.addView(view);
				print("banner: onDisplayed, in the layout " + (view.getParent() == layout));
			}

			public void onClicked() {
				print("banner: onClicked");
			}
		});

		AnalysisFacade.init(this, "example_product", "example_channel", true);
		AnalysisFacade.log("example_start", "launcher");
		LocationUtil.getInstance().init();
	}

	/** Hides the banner, shows it again and taps it. */
	void playWithBanner() {
		banner.setBannerHide(true);
		print("banner: hidden " + banner.isBannerHidden() + ", shown on screen " + banner.getBannerView().isShown());
		banner.setBannerHide(false);
		print("banner: hidden " + banner.isBannerHidden() + ", shown on screen " + banner.getBannerView().isShown());
		((ViewGroup) banner.getBannerView()).getChildAt(0).performClick();
	}

	void readOnlineParams() {
		OnLineParam params = OnLineParam.getInstance();
		print("online params: welcome=" + params.getStringParam("welcome") + ", lives="
				+ params.getIntParam("lives") + ", double_coins=" + params.getBooleanParam("double_coins")
				+ ", missing=\"" + params.getStringParam("missing") + "\"");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LazyerLib.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LazyerLib.onResume();
		UPAdsSdk.onApplicationResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LazyerLib.onPause();
		UPAdsSdk.onApplicationPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LazyerLib.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LazyerLib.onDestory();
		banner.destroy();
		print("banner: destroyed, view " + banner.getBannerView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LazyerLib.onActivityResult(requestCode, resultCode, data);
	}
}
