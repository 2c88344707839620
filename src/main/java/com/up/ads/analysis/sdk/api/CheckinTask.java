package com.up.ads.analysis.sdk.api;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.controller.ControllerState;
import com.up.ads.analysis.privacy.manager.PrivacyInfoManager;
import com.up.ads.analysis.task.TaskQueue;
import com.up.ads.analysis.util.HttpUtils;
import com.up.ads.analysis.util.Logger;
import com.up.ads.analysis.util.prefs.PreferenceStore;
import com.up.ads.tool.Helper;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tells the server who this is and gets the user id and the key switches back.
 */
public class CheckinTask {

    private static final AtomicBoolean running = new AtomicBoolean();

    /**
     * Starts a checkin on the work pool, unless one is running.
     */
    public static void start() {
        // Only the caller that flips running to true starts a checkin. The others return at once
        // without waiting for it.
        if (!running.compareAndSet(false, true)) return;
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    checkin();
                } catch (Exception e) {
                    Logger.log("checkin failed: " + e);
                } finally {
                    // Cleared on every path, failure included, so a later start() can try again.
                    running.set(false);
                }
            }
        });
    }

    /**
     * POST <up.ads.server>/analysis/checkin with
     * {"product_id":"..", "channel":"..", "device_id":"..", "customer_id":"..", "user_id":"..",
     *  "aid":".."} (user_id: the saved one, if any; aid: the Android ID, left out once access to
     * privacy information is disabled). The answer:
     * {"user_id":"..", "config":{"config_ver":"..", "keys":{"<event key>":{"open":"0"}, ...}}}
     * where config is optional and a listed key whose open is not "1" is no longer recorded.
     */
    private static void checkin() throws Exception {
        AnalysisController controller = AnalysisController.getInstance();
        ControllerState state = controller.getConfig();
        // The customer id comes from the controller's getter, not straight from the state.
        JSONObject body = new JSONObject()
                .put("product_id", state.appKey)
                .put("channel", state.channel)
                .put("device_id", state.deviceId)
                .put("customer_id", controller.getCustomerId())
                .put("user_id", state.userId);
        String aid = PrivacyInfoManager.getInstance().getAndroidId();
        // Left out when "", which is also what a disabled privacy flag gives.
        if (aid.length() > 0) body.put("aid", aid);

        String answer = HttpUtils.post("/analysis/checkin", body);
        // With no answer, nothing is saved, the user id stays unset and the checkin stays owed for
        // the next load().
        if (answer == null) return;
        // A body that is not JSON throws here, and start() catches it before anything is saved.
        JSONObject json = new JSONObject(answer);
        JSONObject config = json.optJSONObject("config");
        // The key switches go in before the user id, so an event logged once the id is known
        // already meets them.
        if (config != null) controller.saveConfig(config.toString());
        controller.updateCheckinTime();
        // Cleared only once an answer came, so a failed checkin is run again by the next load().
        PreferenceStore.putInt(TaskQueue.KEY_CHECKIN_OWED, 0);
        // optString gives "" when the answer has no user_id.
        controller.setUserId(json.optString("user_id"));
        // Events kept while there was no user id go up now.
        controller.startReportScheduler();
    }
}
