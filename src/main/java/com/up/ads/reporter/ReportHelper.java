package com.up.ads.reporter;

/**
 * Online debug report of the steps of an ad's load, as "reward_video_load_<level>" for rewarded
 * video and "ad_load_<level>" for the other ad types.
 */
public class ReportHelper {

    /**
     * adId is sent as the placement and affInfo as the aff.
     */
    public static void success(boolean isRewardVideo, String adId, String affInfo, String msg, String requestId) {
        report("success", isRewardVideo, adId, affInfo, msg, requestId);
    }

    public static void info(boolean isRewardVideo, String adId, String affInfo, String msg, String requestId) {
        report("info", isRewardVideo, adId, affInfo, msg, requestId);
    }

    public static void error(boolean isRewardVideo, String adId, String affInfo, String msg, String requestId) {
        report("error", isRewardVideo, adId, affInfo, msg, requestId);
    }

    private static void report(String level, boolean isRewardVideo, String adId, String affInfo, String msg, String requestId) {
        // For example, an error on rewarded video gives "reward_video_load_error", and success on
        // any other type gives "ad_load_success".
        EventReporter.report((isRewardVideo ? "reward_video" : "ad") + "_load_" + level, adId, affInfo, msg, requestId);
    }
}
