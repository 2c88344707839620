/*
 * Helpers shared by the rewarded video tests. config edits the SdkTestSupport base config so its
 * rewarded position holds the given fields and affs; start inits the SDK, accepts consent and
 * polls ready() until the expected count of networks is ready; shown reads the networks back from
 * the tracked show events. Events records the app's callbacks in a thread-safe list that the tests
 * poll while callbacks add to it. servePlayable and playPlayable give the playable networks an ad
 * to load and drive its screen.
 */
package com.up.ads.wrapper.video;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdPositionConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.AccessPrivacyInfoManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldedor.playablead.scene.view.PlayableAdActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the rewarded video tests share: the rewarded position of the served config, the start of
 * the SDK, the networks shown, and the app's listener.
 */
final class RewardVideoTests {

    /** The app's side: records each callback it gets, in order. */
    static class Events implements UPRewardVideoAdListener, UPRewardVideoLoadCallback {
        /**
         * A CopyOnWriteArrayList, so count's loop works on a snapshot and a callback arriving
         * mid-loop throws no ConcurrentModificationException.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * The reason of the last onVideoAdDontReward; volatile so the test thread sees it.
         */
        volatile String reason;

        public void onLoadSuccessed() { events.add("loaded"); }
        public void onLoadFailed() { events.add("loadFailed"); }
        public void onVideoAdDisplayed() { events.add("displayed"); }
        public void onVideoAdClicked() { events.add("clicked"); }
        public void onVideoAdReward() { events.add("reward"); }
        public void onVideoAdDontReward(String reason) { this.reason = reason; events.add("noReward"); }
        public void onVideoAdClosed() { events.add("closed"); }

        /**
         * Counts matching entries by scanning the whole list: after two full shows count("closed")
         * is 2.
         */
        int count(String event) {
            int count = 0;
            for (String e : events) {
                if (e.equals(event)) count++;
            }
            return count;
        }
    }

    /** The test config with its rewarded position made of these affs ('-quoted JSON) and fields. */
    static JSONObject config(SdkTestSupport sdk, String fields, String... affs) throws Exception {
        // sdk.config() gives the base answer; only data.ads_config.rewarded_video is replaced
        // below.
        JSONObject answer = sdk.config();
        JSONObject position = new JSONObject(fields.replace('\'', '"'));
        JSONArray list = new JSONArray();
        for (String aff : affs) {
            // Every aff gets aff_ttl 3600, which replaces any aff_ttl the aff already had.
            list.put(new JSONObject(aff.replace('\'', '"')).put("aff_ttl", 3600));
        }
        position.put("affs", list);
        answer.getJSONObject("data").getJSONObject("ads_config").put("rewarded_video", position);
        return answer;
    }

    static AdPositionConfig position() {
        // The position's key is AdType.REWARDVIDEO's string followed by _rewarded_video.
        return OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video");
    }

    static int ready() {
        // 0 while no config has been read yet; after that, how many aff names a strategy built on
        // the position counts as ready.
        return position() == null ? 0 : RequestStrategyFactory.create(position()).getReadyAffNames().size();
    }

    /** Starts the SDK for a user who has answered the consent question, and waits for the loads. */
    static void start(Activity activity, int readyNetworks) throws Exception {
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        // Polls for exactly readyNetworks, so more ready networks than expected also keep it
        // waiting until the 30 second limit.
        SdkTestSupport.waitUntil(readyNetworks + " rewarded networks ready", 30000, () -> ready() == readyNetworks);
    }

    /** The networks shown so far, from the show events tracked. */
    static List<String> shown(SdkTestSupport sdk) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : sdk.tracked("_NEW_RDA_SHOW")) {
            // __aff_info is URL-encoded JSON: it is decoded, then its aff_name read, so names come
            // out in tracked order.
            names.add(new JSONObject(URLDecoder.decode(event.getString("__aff_info"), "UTF-8")).getString("aff_name"));
        }
        return names;
    }

    /** Shows at the place and waits for the close. */
    static void showAndClose(RewardVideoAdWrapper wrapper, Events app, String placeId) throws Exception {
        // The close count is taken before the show, so the wait is for one more close; this works
        // when one Events serves many shows.
        int closed = app.count("closed");
        wrapper.show(placeId);
        SdkTestSupport.waitUntil("the close at " + placeId, 5000, () -> app.count("closed") == closed + 1);
    }

    /** Serves one playable ad (for the networks playableads and playable_inner_promotion). */
    static void servePlayable(SdkTestSupport sdk) throws Exception {
        // Points the playable SDK at the test server, which also hosts the archive named by
        // download_url.
        System.setProperty("playablead.server", sdk.server.url());
        // The archive is written under the server root at playable/res_rd.zip, the path the served
        // download_url ends in.
        File archive = new File(sdk.root, "playable/res_rd.zip");
        archive.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>play</body></html>".getBytes("UTF-8"));
        }
        // file_size is the archive's length, read only after try-with-resources has closed the
        // zip, so the size is final.
        sdk.serve("video_ads", "{'app_key':'pl','ads':[{'resource_id':'res_rd','name':'res_rd.zip','package_name':'com.promoted.game',"
                .replace('\'', '"') + "\"download_url\":\"" + sdk.server.url() + "/playable/res_rd.zip\",\"file_size\":\""
                + archive.length() + "\",\"expire_seconds\":3600}]}");
    }

    /** The user on the playable ad's screen: plays it to its end or not, then closes it. */
    static void playPlayable(Activity activity, boolean toTheEnd) throws Exception {
        // Waits for the SDK to start the playable screen, then builds it from the very Intent that
        // was started.
        SdkTestSupport.waitUntil("the playable screen", 5000, () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<PlayableAdActivity> screen = Robolectric.buildActivity(PlayableAdActivity.class, intent).setup();
        // The scene is the first child of the content view; its child 0 is the WebView and child 1
        // is clicked to close.
        ViewGroup scene = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        if (toTheEnd) {
            // The page's JavaScript interface named PlayableAd is called as the page itself would
            // call it; setAccessible allows the call if its class is not public.
            Object page = shadowOf((WebView) scene.getChildAt(0)).getJavascriptInterface("PlayableAd");
            Method complete = page.getClass().getMethod("complete");
            complete.setAccessible(true);
            complete.invoke(page);
        }
        scene.getChildAt(1).performClick();
        // Ends the screen's lifecycle so the ad's close goes through.
        screen.pause().stop().destroy();
    }
}
