/*
 * Starts the SDK against the test server, opens UPRewardVideoDebugActivity in Robolectric and
 * reads the screen by walking its view tree. It drives the screen's horizontal pager with touch
 * events it builds itself. rows treats any view group with exactly two TextView children as one
 * row and keys it by the first child's text. The second test opens the screen with no SDK start at
 * all, so there is no config, and expects the screen to close with a toast.
 */
package com.up.ads.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.OnlineConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Job 9: the rewarded-video debug screen: its title, the SDK page (which platforms the position
 * configures) and the instances page (which instances are loaded), a swipe between them, and the
 * screen closing while the config isn't there.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoDebugTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity app;

    @Before
    public void setUp() throws Exception {
        // Clearing the statics first matters most to withoutTheConfigTheScreenCloses, which must
        // find no config left by an earlier test.
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** The texts of the rows (a name and a state side by side) under the view. */
    private static Map<String, String> rows(View view) {
        Map<String, String> rows = new HashMap<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The recursion below still descends into a matched row; when names repeat, the entry
            // found last in depth-first order wins.
            if (group.getChildCount() == 2 && group.getChildAt(0) instanceof TextView && group.getChildAt(1) instanceof TextView) {
                rows.put(((TextView) group.getChildAt(0)).getText().toString(), ((TextView) group.getChildAt(1)).getText().toString());
            }
            for (int i = 0; i < group.getChildCount(); i++) rows.putAll(rows(group.getChildAt(i)));
        }
        return rows;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The search is depth-first and returns the first HorizontalScrollView it finds.
     */
    private static HorizontalScrollView pager(View view) {
        if (view instanceof HorizontalScrollView) return (HorizontalScrollView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HorizontalScrollView found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Ten moves go 50 ms apart, then the release comes at 600 ms; for example, 800 to 200 on a
        // 1000 px view moves 60 px a step: 740, 680 and on to 200.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void theScreenShowsThePositionsPlatformsAndLoadedInstances() throws Exception {
        sdk.serveConfig(sdk.config(), "US");
        // The Foreign zone skips the /ip lookup; the screen is opened only after the position's
        // config exists, since without it the screen closes.
        UPAdsSdk.init(app, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        SdkTestSupport.waitUntil("the config", 30000,
                () -> OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video") != null);
        AdConfigItem position = OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video");

        Activity screen = Robolectric.buildActivity(UPRewardVideoDebugActivity.class).setup().get();
        View decor = screen.getWindow().getDecorView();
        // Both pages sit in one view tree, so the instance rows can be read without swiping.
        SdkTestSupport.waitUntil("every instance loaded", 30000, () -> {
            Map<String, String> rows = rows(decor);
            for (AdConfig2 aff : position.getAffInfoList()) {
                if (!"已加载".equals(rows.get(aff.buildKey()))) return false;
            }
            return true;
        });

        Map<String, String> rows = rows(decor);
        // Which platforms are configured follows from the rewarded_video position in config.json.
        assertEquals("已配置", rows.get("unity"));
        assertEquals("已配置", rows.get("vungle"));
        assertEquals("未配置", rows.get("admob"));
        assertEquals("未配置", rows.get("mobvista"));
        // Two spaces separate the title from the version name.
        assertTrue(hasText(decor, "视频调试(可左右滑动)  " + DebugConfig.getVersionName()));
        assertTrue(hasText(decor, "SDK使用情况"));
        assertTrue(hasText(decor, "reward_video"));

        // A swipe to the left shows the instances, one to the right the platforms again.
        HorizontalScrollView pager = pager(decor);
        int width = pager.getWidth();
        // A swipe from 80% to 20% of the width, followed by a second of clock for the scroll to
        // settle, should leave the view exactly one page width across, on the instances page.
        swipe(pager, width * 0.8f, width * 0.2f);
        SdkTestSupport.pass(1000);
        assertEquals(width, pager.getScrollX());
        swipe(pager, width * 0.2f, width * 0.9f);
        SdkTestSupport.pass(1000);
        assertEquals(0, pager.getScrollX());
    }

    @Test
    public void withoutTheConfigTheScreenCloses() throws Exception {
        Activity screen = Robolectric.buildActivity(UPRewardVideoDebugActivity.class).setup().get();
        // The finish is polled as the clock advances, so a delayed close still passes.
        SdkTestSupport.waitUntil("the screen closed", 30000, screen::isFinishing);
        assertEquals("配置还没有加载完成，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
