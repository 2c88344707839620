/*
 * Builds a rewarded-video debug screen. On creation it looks up the rewarded-video position config
 * on a worker thread. If the config is missing, it shows a toast and closes. Otherwise it adds two
 * pager pages on the main thread: one with the configs' aff names and one with their built
 * instance keys. Once the pages exist, it queues a load of the position's ads through a
 * RequestStrategy and refreshes the play pages. onDestroy removes that queued load.
 */
package com.up.ads.debug;

import android.os.Bundle;
import android.widget.Toast;

import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdPositionConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.Helper;

import java.util.ArrayList;

public class UPRewardVideoDebugActivity extends UPDebugBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config lookup runs off the main thread, so every UI change afterwards is posted back
        // with Helper.runOnMainThread.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                AdPositionConfig positionConfig = findConfig();
                // A null config means the online config has not produced this position yet. The
                // activity shows a "config not loaded yet, try again later" toast and finishes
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
                    ArrayList<AdConfig2> adConfigs = positionConfig.getAdConfigs();
                    ArrayList<String> platformNames = new ArrayList<>();
                    ArrayList<String> instanceNames = new ArrayList<>();
                    // If adConfigs is null or empty, both lists stay empty, but the pages are
                    // still added.
                    if (adConfigs != null && !adConfigs.isEmpty()){
                        // Both lists are filled in the same loop, so index i in each refers to the
                        // same AdConfig2.
                        for (AdConfig2 config : adConfigs){
                            platformNames.add(config.affName);
                            instanceNames.add(config.buildKey());
                        }
                    }
                    showDebugLists(platformNames,instanceNames);
                }
        }
    });
}

    private void showDebugLists(final ArrayList<String> platformNames, final ArrayList<String> instanceNames) {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The pages are added and notifyDataSetChanged runs before refresh, so refresh can
                // find the PlayDebugFragment. The load is queued last so that it starts only after
                // the pages exist.
                setDebugTitle("视频调试(可左右滑动)  " + DebugConfig.getVersionName());
                pagerAdapter.addPage("SDK使用情况", SdkDebugFragment.newInstance("video", platformNames));
                pagerAdapter.addPage("reward_video", PlayDebugFragment.newInstance("reward_video", instanceNames));
                pagerAdapter.notifyDataSetChanged();
                refresh();
                Helper.runOnWorkThread(loadRunnable);
            }
        });
    }

    // With the built-in default config in use the position is named local_default, as
    // InterstitialAdWrapper finds it.
    private static AdPositionConfig findConfig() {
        // For example, when useLocalDefault is false the lookup key is AdType.REWARDVIDEO followed
        // by "_rewarded_video".
        String name = OnlineConfig.useLocalDefault ? "local_default" : "rewarded_video";
        return OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_" + name);
    }

    // Shows the instances' loaded states now; the pages also read them again every second.
    private void refresh() {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only PlayDebugFragment pages get refreshed; the SDK usage page is left as it is.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (pagerAdapter.getItem(i) instanceof PlayDebugFragment) {
                        ((PlayDebugFragment) pagerAdapter.getItem(i)).refresh();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the same loadRunnable instance that showDebugLists queued with
        // Helper.runOnWorkThread.
        Helper.removeOnWorkThread(loadRunnable);
    }

    /**
     * The runnable calls findConfig again instead of reusing the first result, so it works with
     * whatever config is current when it runs. When create returns null, nothing is loaded, but
     * refresh still runs.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            RequestStrategy requestStrategy = RequestStrategyFactory.create(findConfig());
            if (requestStrategy != null){
                requestStrategy.load(UPRewardVideoDebugActivity.this);
            }
            refresh();
        }
    };

}
