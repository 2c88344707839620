/*
 * Checks the LazyerLib static facade: init and lifecycle calls reach the ads, analysis, IAP and
 * game service plug-ins registered in their factories, in a fixed order, and are skipped when none
 * are registered. The config tests check that a missing or unreadable game info file leaves
 * GameInfo's ids null while its config path is still set. The sound test checks that CMIDIPlayer
 * scales a sound's volume by the music stream's share of its maximum. unplug clears the static
 * factories after each test so no test inherits another's plug-ins.
 */
package net.zalnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;

import net.zalnetix.factory.AdsFactory;
import net.zalnetix.factory.AnalysisFactory;
import net.zalnetix.factory.GameServiceFactory;
import net.zalnetix.factory.IAPFactory;
import net.zalnetix.factory.IAds;
import net.zalnetix.factory.IAnalysis;
import net.zalnetix.factory.IGameService;
import net.zalnetix.factory.IIAP;
import net.zalnetix.util.AssetsUtil;
import net.zalnetix.util.CMIDIPlayer;
import net.zalnetix.util.GameInfo;
import net.zalnetix.util.LazyerLib;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LazyerLibTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each plug-in method adds its name here, so the test can assert the whole call order at once.
	 */
	private final List<String> calls = new ArrayList<String>();

	@After
	public void unplug() {
		// The factories are static and outlive a test; setting null restores the state with no
		// plug-ins that missingOrUnreadableConfigLeavesGameInfoUnset relies on.
		AdsFactory.setIAdsInstance(null);
		AnalysisFactory.setInstance(null);
		IAPFactory.setIAPInstance(null);
		GameServiceFactory.setGSInstance(null);
	}

	@Test
	public void startAndLifecycleReachThePlugins() {
		AdsFactory.setIAdsInstance(new IAds() {
			public void initSdk() { calls.add("ads.initSdk"); }
			public void initBannerAD() { calls.add("ads.initBannerAD"); }
			public void initInterstitialAD() { calls.add("ads.initInterstitialAD"); }
			public void onDestory() { calls.add("ads.onDestory"); }
		});
		AnalysisFactory.setInstance(new IAnalysis() {
			public void init(Activity activity) { calls.add("analysis.init"); }
			public void onResume() { calls.add("analysis.onResume"); }
			public void onPause() { calls.add("analysis.onPause"); }
		});
		IAPFactory.setIAPInstance(new IIAP() {
			public void initSdk(String param) { calls.add("iap.initSdk(" + param + ")"); }
			public void onResume() { calls.add("iap.onResume"); }
			public void onPause() { calls.add("iap.onPause"); }
			public void onDestory() { calls.add("iap.onDestory"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("iap.result" + requestCode); }
		});
		GameServiceFactory.setGSInstance(new IGameService() {
			public void init(Activity activity) { calls.add("gs.init"); }
			public void onStart(Activity activity) { calls.add("gs.onStart"); }
			public void onStop() { calls.add("gs.onStop"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("gs.result" + requestCode); }
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		LazyerLib.initLazyerLibrary(activity, activity.getPackageName(), "config");
		LazyerLib.onStart();
		LazyerLib.onResume();
		LazyerLib.onActivityResult(5, 0, null);
		LazyerLib.onPause();
		LazyerLib.onStop();
		LazyerLib.onDestory();

		// On init the order is ads, analysis, IAP, then the game service; iap.initSdk() shows the
		// IAP got an empty string, since null would give iap.initSdk(null). onActivityResult
		// reaches the game service before the IAP, onStop reaches only the game service, and
		// onDestory reaches the IAP before the ads.
		assertEquals(List.of("ads.initSdk", "ads.initBannerAD", "ads.initInterstitialAD", "analysis.init",
				"iap.initSdk()", "gs.init", "gs.onStart", "analysis.onResume", "iap.onResume", "gs.result5",
				"iap.result5", "analysis.onPause", "iap.onPause", "gs.onStop", "iap.onDestory", "ads.onDestory"), calls);
	}

	@Test
	public void missingOrUnreadableConfigLeavesGameInfoUnset() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No plug-ins: the lifecycle calls are skipped.
		LazyerLib.initLazyerLibrary(activity, activity.getPackageName(), "config");
		// Must not throw with no plug-ins registered.
		LazyerLib.onResume();
		// A file that isn't there gives null from readFile and an empty string from
		// getAssetFileWithFileName.
		assertNull(AssetsUtil.getInstance().readFile("gi_data.dat"));
		assertEquals("", AssetsUtil.getInstance().getAssetFileWithFileName("missing.txt"));

		File dir = folder.newFolder();
		// Writes four bytes as gi_data.dat in a temporary folder, whose path the four-argument
		// init is given.
		Files.write(new File(dir, "gi_data.dat").toPath(), new byte[] {0x13, 0x7f, 0x02, 0x55});
		LazyerLib.initLazyerLibrary(activity, activity.getPackageName(), "config", dir.getPath());
		// GameInfo's ids stay null for this file, while ConfigPath still records the folder.
		assertNull(GameInfo.getInstance().GAME_ID);
		assertNull(GameInfo.getInstance().GAME_CHANNEL);
		assertEquals(dir.getPath(), GameInfo.getInstance().ConfigPath);
	}

	@Test
	public void soundVolumeIsTheStreamShareTimesTheScale() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Integer division: a maximum of 15 would give 7 and a share of 7/15, not 0.5, which is
		// why share is computed from the stream's volume that was actually set.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		float share = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		CMIDIPlayer player = new CMIDIPlayer(activity);
		// Loads resource 7 as sound 1: play(1) below is expected to show up among resource 7's
		// playbacks.
		player.loadSfx(7, 1);
		// Plays at half scale, then once at full scale through the one-argument play.
		player.play(1, 0, 0.5f);
		player.play(1);

		// soundPool is a private field read by reflection; the shadow lists resource 7's playbacks
		// in play order.
		List<ShadowSoundPool.Playback> plays = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"))
				.getResourcePlaybacks(7);
		// The first play's volume is share × 0.5 and the second's is share, each within 0.001.
		assertEquals(share * 0.5f, plays.get(0).leftVolume, 0.001f);
		assertEquals(share, plays.get(1).leftVolume, 0.001f);
	}
}
