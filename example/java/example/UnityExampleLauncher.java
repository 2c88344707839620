package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPExitAd;
import com.up.ads.adapter.exit.inner.list.UPInnerListExitAdActivity;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.unity.PolyProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * A Unity game's side: the calls its C# plugin makes on com.up.ads.unity.PolyProxy, under
 * Robolectric with the stand-in server answering from example/server; it prints each message the
 * SDK sends to Unity: mvn -q test -Dtest=UnityExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleLauncher {
	/**
	 * Counts the messages in UnityPlayer.sent already printed. It persists across awaits, so each
	 * message is printed once.
	 */
	private int printed;

	static void print(String line) {
		System.out.println("[unity example] " + line);
	}

	/** Moves the clock on: the SDK's delayed work and the networks' answers follow it. */
	private static void pass(long millis) throws Exception {
		// Moves in 100 ms steps and rounds up, so 250 gives three steps (300 ms) and 2500 gives
		// 25.
		for (long passed = 0; passed < millis; passed += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Moves the clock on until the message has come, printing the messages the game gets. */
	private void await(String function) throws Exception {
		// Waits at most 900 × 100 ms = 90 s of clock. Every message in the batch is printed,
		// including those that came before the awaited one.
		for (int i = 0; i < 900; i++) {
			pass(100);
			boolean came = false;
			synchronized (UnityPlayer.sent) {
				for (; printed < UnityPlayer.sent.size(); printed++) {
					String[] message = UnityPlayer.sent.get(printed);
					print("Unity got " + message[0] + "." + message[1] + "(" + message[2] + ")");
					// message[1] is the function name, and message[0] is what receives it.
					came |= message[1].equals(function);
				}
			}
			if (came) return;
		}
		print("no " + function + " came");
	}

	@Test
	public void run() throws Exception {
		File root = ExampleLauncher.serverFolder();
		StandInServer server = new StandInServer(root);
		ExampleLauncher.innerAdsResources(root, server.url());
		System.setProperty("up.ads.server", server.url());

		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		// PolyProxy reaches the Activity through this field, so it is set before any bridge call.
		UnityPlayer.currentActivity = player;
		// The player answered the consent question at an earlier start.
		UPAdsSdk.updateAccessPrivacyInfoStatus(player,
				AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);

		PolyProxy.initSdk(2);
		PolyProxy.showBottomBanner("bottom");
		await("banner_didshow");
		PolyProxy.hideBottomBanner();
		await("banner_bottomview_hidden");

		PolyProxy.loadInterstitial("main");
		await("interstitial_didloadsuccess");
		print("isInterstitialReady(\"main\"): " + PolyProxy.isInterstitialReady("main"));
		PolyProxy.showInterstitial("main");
		await("interstitial_didclose");

		PolyProxy.loadRewardVideo();
		await("reward_didloadsuccess");
		print("isRewardReady(): " + PolyProxy.isRewardReady());
		PolyProxy.showReward("coins");
		await("reward_didclose");

		// The bridge sets the exit ad up 2 s after the call; then the back key shows its screen,
		// where the player says yes.
		PolyProxy.loadExitAd();
		// 2.5 s gets past the bridge's 2 s set-up delay. Readiness then gets at most 30 s more.
		pass(2500);
		for (int i = 0; i < 300 && !UPExitAd.getInstance(player).isReady(); i++) {
			pass(100);
		}
		PolyProxy.showExitAd();
		// showExitAd starts the list screen, and its intent is turned into a running activity
		// here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity exitScreen = Robolectric.buildActivity(UPInnerListExitAdActivity.class, intent).setup().get();
		exitScreen.findViewById(Helper.getResId(player, "id", "ad_inner_exit_list_button_yes")).performClick();
		await("exitad_onexit");

		PolyProxy.removeBanner("bottom");
		await("banner_didremove");
		server.stop();
	}
}
