/*
 * Drives the game-side libraries and the ads SDK from one Activity, printing what each call
 * returns and which callback fires. onCreate puts printing plug-ins into the four factories before
 * initLazyerLibrary runs, then reads the utility singletons, starts online params and starts the
 * privacy flow. startAds runs only from a privacy callback, so banner and exitAd stay null until
 * the player answers. The package-visible methods are the steps ExampleLauncher calls in order,
 * and the ad callbacks set adClosed for its polling. Lifecycle calls go to LazyerLib, and resume
 * and pause also go to UPAdsSdk.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.up.ads.UPAdsSdk;
import com.up.ads.UPExitAd;
import com.up.ads.debug.UPRewardVideoDebugActivity;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.ads.wrapper.banner.BannerAdWrapper;
import com.up.ads.wrapper.banner.UPBannerAdListener;
import com.up.ads.wrapper.exit.UPExitAdListener;
import com.up.ads.wrapper.interstitial.InterstitialAdWrapper;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.up.ads.wrapper.video.RewardVideoAdWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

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
	/**
	 * The content view; the banner's view is attached to it on the banner's first onDisplayed.
	 */
	FrameLayout layout;
	/**
	 * Null until startAds runs after the privacy answer; playWithBanner dereferences it, so it
	 * must be called after that answer.
	 */
	BannerAdWrapper banner;
	/**
	 * Replaced by each showRewardedVideo call; the load callback reads the field, not a local
	 * copy.
	 */
	RewardVideoAdWrapper rewardedVideo;
	UPExitAd exitAd;
	/**
	 * Set true by an ad close or a failed load, and reset by the launcher before it waits;
	 * volatile so the launcher's polling loop sees writes made from callback threads.
	 */
	volatile boolean adClosed;

	static void print(String line) {
		System.out.println("[example] " + line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.getInstance().init(this);
		ActivityUtil.getInstance().keepScreenOn();
		ActivityUtil.getInstance().controlStreamMusic();

		// Each plug-in only prints its calls, so the output shows which hooks reach it; all four
		// are in place before initLazyerLibrary runs.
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

		// After this call, the lookups below read the screen size, game info, assets, manifest and
		// phone data through their singletons.
		LazyerLib.initLazyerLibrary(this, getPackageName(), "config");
		print("screen " + ConfigUtil.getInstance().screenWidth + "x" + ConfigUtil.getInstance().screenHeight
				+ ", GAME_ID " + GameInfo.getInstance().GAME_ID + " (no gi_data.dat in the example)");
		print("asset hello.txt: " + AssetsUtil.getInstance().getAssetFileWithFileName("hello.txt"));
		print("version name: " + ManifestManagerUtil.getInstance().getVersionName());
		PhoneInfoUtil phone = PhoneInfoUtil.getInstance();
		print("phone: SDK " + phone.getSDKVersion() + ", OS " + phone.getOsVersion() + ", IMEI "
				+ phone.getTelIMEI() + ", provider " + phone.getProvidersName() + ", SIM " + phone.hasSimCard());

		// readOnlineParams reads these values later, and the launcher waits for "welcome" to be
		// non-empty before calling it.
		OnLineParam.getInstance().init(getPackageName(), "zt_example");

		layout = new FrameLayout(this);
		// The layout must be the content view before startAds can attach the banner's view to it.
		setContentView(layout);
		askPrivacy();

		// The "example_start" event logged next is what the launcher waits to see among the
		// server's requests.
		AnalysisFacade.init(this, "example_product", "example_channel", true);
		AnalysisFacade.log("example_start", "launcher");
		LocationUtil.getInstance().init();
	}

	/**
	 * Privacy: the EU check, then the consent screen while the player hasn't answered; the ads start
	 * after the answer, so the answer is reported to the server.
	 */
	void askPrivacy() {
		// The answer only arrives in the callback and is printed; it does not gate startAds.
		UPAdsSdk.isEuropeanUnionUser(this, new UPAdsSdk.UPEuropeanUnionUserCheckCallBack() {
			public void isEuropeanUnionUser(boolean euroUnionUser) {
				print("privacy: European Union user " + euroUnionUser);
			}
		});
		print("privacy: status " + UPAdsSdk.getAccessPrivacyInfoStatus(this));
		// Both callbacks run startAds, so the ads start whichever one fires.
		UPAdsSdk.notifyAccessPrivacyInfoStatus(this, new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
			public void onAccessPrivacyInfoAccepted() {
				print("privacy: accepted, stored " + UPAdsSdk.getAccessPrivacyInfoStatus(ExampleActivity.this));
				startAds();
			}

			public void onAccessPrivacyInfoDefined() {
				print("privacy: defined, stored " + UPAdsSdk.getAccessPrivacyInfoStatus(ExampleActivity.this));
				startAds();
			}
		});
	}

	void startAds() {
		// The SDK is initialized before any of the wrappers below is created.
		UPAdsSdk.init(this, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
		UPAdsSdk.setCustomerId("player-1");
		print("ads SDK open id: " + UPAdsSdk.getOpenId(this));

		banner = new BannerAdWrapper(this, "bottom");
		banner.setUpBannerAdListener(new UPBannerAdListener() {
			public void onDisplayed() {
				View view = banner.getBannerView();
				// Android's addView throws for a child that already has a parent, so a repeated
				// onDisplayed leaves exactly one copy in the layout.
				if (view.getParent() == null) layout.addView(view);
				print("banner: onDisplayed, in the layout " + (view.getParent() == layout));
			}

			public void onClicked() {
				print("banner: onClicked");
			}
		});

		exitAd = UPExitAd.getInstance(this);
		exitAd.setUpExitAdListener(new UPExitAdListener() {
			public void onDisplayed() { print("exit ad: onDisplayed"); }
			// Finishing here is what the launcher's isFinishing check reports after the player
			// says yes.
			public void onExit() { print("exit ad: onExit, the game quits"); finish(); }
			public void onCancel() { print("exit ad: onCancel, the game goes on"); }
			public void onClicked() { print("exit ad: onClicked"); }
			public void onClickedMore() { print("exit ad: onClickedMore"); }
		});
	}

	/** Back: the exit ad when one is ready, else the game quits. */
	@Override
	public void onBackPressed() {
		// Before the privacy answer exitAd is null, so back quits without an exit ad.
		if (exitAd != null && exitAd.isReady()) {
			print("back: the exit ad shows");
			exitAd.show();
		} else {
			print("back: no exit ad ready, the game quits");
			super.onBackPressed();
		}
	}

	void fetchAbtConfig() {
		// The answer comes asynchronously; the launcher polls getAbtConfig("shop_price") until it
		// is non-null before calling printAbtConfig.
		UPAdsSdk.initAbtConfigJson("player_42", false, 3, "session_1", "shop", 1, new String[] {"new_player"});
	}

	void printAbtConfig() {
		print("A/B config of shop_price: " + UPAdsSdk.getAbtConfigString("shop_price"));
	}

	/** Loads the interstitial "main" and shows it once loaded, printing each callback. */
	void showInterstitial() {
		// A new wrapper per call, final so the load callback can reach it.
		final InterstitialAdWrapper interstitial = new InterstitialAdWrapper(this, "main");
		interstitial.setUpInterstitialAdListener(new UPInterstitialAdListener() {
			public void onDisplayed() { print("interstitial: onDisplayed"); }
			public void onClicked() { print("interstitial: onClicked"); }
			public void onClosed() {
				print("interstitial: onClosed");
				adClosed = true;
			}
		});
		// Shows right after loading; a failed load also sets adClosed, so the wait ends without a
		// display.
		interstitial.load(new UPInterstitialLoadCallback() {
			public void onLoadSuccessed(String placement) {
				print("interstitial: onLoadSuccessed(" + placement + "), isReady " + interstitial.isReady());
				interstitial.show();
			}

			public void onLoadFailed(String placement) {
				print("interstitial: onLoadFailed(" + placement + ")");
				adClosed = true;
			}
		});
	}

	/** Rewarded video: one wrapper serves every place in the game. */
	void showRewardedVideo() {
		rewardedVideo = new RewardVideoAdWrapper(this);
		rewardedVideo.setUpVideoAdListener(new UPRewardVideoAdListener() {
			public void onVideoAdDisplayed() { print("rewarded video: displayed"); }
			public void onVideoAdClicked() { print("rewarded video: clicked"); }
			public void onVideoAdReward() { print("rewarded video: reward the player"); }
			public void onVideoAdDontReward(String reason) { print("rewarded video: no reward (" + reason + ")"); }
			public void onVideoAdClosed() {
				print("rewarded video: closed");
				adClosed = true;
			}
		});
		rewardedVideo.load(new UPRewardVideoLoadCallback() {
			public void onLoadSuccessed() {
				print("rewarded video: loaded, ready " + rewardedVideo.isReady());
				// "extra_life" names the place the video is shown for.
				rewardedVideo.show("extra_life");
			}

			public void onLoadFailed() {
				print("rewarded video: load failed");
				adClosed = true;
			}
		});
	}

	void openRewardVideoDebug() {
		// Under Robolectric the launcher builds this screen itself from the next started intent.
		startActivity(new Intent(this, UPRewardVideoDebugActivity.class));
	}

	/** Hides the banner, shows it again and taps it. */
	void playWithBanner() {
		// Each print pairs the hidden flag with whether the view is actually visible, first while
		// hidden, then after showing again.
		banner.setBannerHide(true);
		print("banner: hidden " + banner.isBannerHidden() + ", shown on screen " + banner.getBannerView().isShown());
		// The tap that follows casts the banner view to ViewGroup and clicks its first child, so
		// it relies on that layout.
		banner.setBannerHide(false);
		print("banner: hidden " + banner.isBannerHidden() + ", shown on screen " + banner.getBannerView().isShown());
		((ViewGroup) banner.getBannerView()).getChildAt(0).performClick();
	}

	void readOnlineParams() {
		OnLineParam params = OnLineParam.getInstance();
		// "missing" is a key absent from the config; the quotes make an empty result visible.
		print("online params: welcome=" + params.getStringParam("welcome") + ", lives="
				+ params.getIntParam("lives") + ", double_coins=" + params.getBooleanParam("double_coins")
				+ ", missing=\"" + params.getStringParam("missing") + "\"");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every lifecycle call is forwarded after super, so the plug-ins see the activity's own
		// order.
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
		// banner stays null when the privacy answer never came, and the print then shows null.
		if (banner != null) banner.destroy();
		print("banner: destroyed, view " + (banner == null ? null : banner.getBannerView()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The launcher calls this with request code 7, so the output shows which plug-ins print
		// it.
		LazyerLib.onActivityResult(requestCode, resultCode, data);
	}
}
