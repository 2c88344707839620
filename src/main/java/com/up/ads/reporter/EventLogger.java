/*
 * Each method passes its message to EventReporter.report under a fixed event name with no request
 * id; the methods without an aff name send null for it, and the report leaves it out.
 */
package com.up.ads.reporter;

/**
 * Online debug report of the app's calls into the SDK (A/B test config, Unity banners).
 */
public class EventLogger {

    public static void logEvent(String msg, String placementId) {
        EventReporter.report("event", placementId, null, msg);
    }

    public static void logEventDetail(String msg, String placementId) {
        EventReporter.report("event_detail", placementId, null, msg);
    }

    public static void logEventMessage(String msg) {
        EventReporter.report("event_message", null, null, msg);
    }

    /**
     * The three banner events carry the aff name alongside the placement id.
     */
    public static void logRemoveBanner(String placementId, String affName, String msg) {
        EventReporter.report("banner_remove", placementId, affName, msg);
    }

    public static void logHideBanner(String placementId, String affName, String msg) {
        EventReporter.report("banner_hide", placementId, affName, msg);
    }

    public static void logBannerLayout(String placementId, String affName, String msg) {
        EventReporter.report("banner_layout", placementId, affName, msg);
    }
}
