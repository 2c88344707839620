/*
 * Checks a position's TriggerParam rules before an ad is shown and records each show afterwards. A
 * position without a TriggerParam is always allowed and records nothing.
 */
package com.up.ads.manager.trigger;

import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.tool.Logger;

public class TriggerHelper {
    public static boolean canShow(AdConfigItem positionConfig) {
        TriggerParam triggerParam = positionConfig.getTriggerParam();
        // No trigger rules means there are no delay, interval or daily limits.
        if (triggerParam == null) {
            return true;
        }
        Logger.debug(positionConfig.getName() + "开始判断是否达到显示条件");

        boolean result = triggerParam.canShow();
        Logger.debug("TriggerHelper canShow return: " + result);

        return result;
    }

    /**
     * The daily count and the interval counting in TriggerParam only move forward when this is
     * called after a show.
     */
    public static void recordShow(AdConfigItem positionConfig) {
        TriggerParam triggerParam = positionConfig.getTriggerParam();
        if (triggerParam != null) {
            triggerParam.recordShow();
        }
    }
}
