package com.up.ads.debug;

import android.os.Bundle;
import android.widget.Toast;

import com.up.ads.adapter.common.AdConfig;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdPositionConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.Helper;

import java.util.ArrayList;

/**
 * Debug screen for the rewarded-video position: lists the configured SDK platforms and ad
 * instances on two swipeable pages.
 */
public class UPRewardVideoDebugActivity extends UPDebugBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config lookup runs on a worker thread; any UI work it triggers is posted back to the
        // main thread.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                AdPositionConfig positionConfig = OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video");
                // A null config means online config is not loaded yet, so the screen is closed
                // instead of showing empty pages.
                if (positionConfig == null) {
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UPRewardVideoDebugActivity.this,"配置还没有加载完成，请稍后再试",Toast.LENGTH_SHORT).show();
                            UPRewardVideoDebugActivity.this.finish();
                        }
                    });
                } else {
                    ArrayList<AdConfig> adConfig = positionConfig.getAdConfigs();
                    ArrayList<String> plateformNames = new ArrayList<>();
                    ArrayList<String> instanceNames = new ArrayList<>();
                    // A null or empty ad list still opens the pages, just with empty lists.
                    if (adConfig != null && !adConfig.isEmpty()){
                        // Both lists are filled in the same loop, so index i in each refers to the
                        // same AdConfig.
                        for (AdConfig config : adConfig){
                            plateformNames.add(config.platformKey);
                            instanceNames.add(config.buildKey());
                        }
                    }
                    showDebugLists(plateformNames,instanceNames);
                }
        }
    });
}

    /**
     * Pages are added on the main thread because the pager adapter is a UI object.
     */
    private void showDebugLists(final ArrayList<String> plateformNames, final ArrayList<String> instanceNames) {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String title = "视频调试(可左右滑动)  " + DebugConfig.getVersionName();
                setDebugTitle(title);
                pagerAdapter.addPage("SDK使用情况", SdkDebugFragment.newInstance("video", plateformNames));
                pagerAdapter.addPage("reward_video", PlayDebugFragment.newInstance("reward_video", instanceNames));
                // Without this notify the pager does not show the pages added above.
                pagerAdapter.notifyDataSetChanged();
                refresh();
            }
        });
    }

    private void refresh() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued loadRunnable so it cannot run against a destroyed activity.
        Helper.removeOnWorkThread(loadRunnable);
    }

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Loads rewarded video through the same position key used in onCreate; a null strategy
            // skips the load.
            RequestStrategy requestStrategy = RequestStrategyFactory.create(OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_rewarded_video"));
            if (requestStrategy != null){
                requestStrategy.load(UPRewardVideoDebugActivity.this);
            }
            refresh();
        }
    };

}
