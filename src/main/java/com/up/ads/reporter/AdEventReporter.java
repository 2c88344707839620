/*
 * Each method forwards its arguments unchanged to EventReporter.report under a fixed event name,
 * so all of them share its gate and nothing is built or sent while the debug report is off. The
 * requestId goes into the params as __req_id, and a null one is left out there.
 */
package com.up.ads.reporter;

/**
 * Online debug report of a shown ad's events: those of the ad network ("ad_displayed", ...) and
 * those a game plugin reports itself ("ad_did_show", ...).
 */
public class AdEventReporter {

    /**
     * One method covers both outcomes: success picks "ad_load_success", otherwise
     * "ad_load_failure"; the other arguments are sent the same way either way.
     */
    public static void reportLoadResult(boolean success, String placement, String affName, String msg, String requestId) {
        EventReporter.report(success ? "ad_load_success" : "ad_load_failure", placement, affName, msg, requestId);
    }

    public static void reportWillShow(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_will_show", placement, affName, msg, requestId);
    }

    public static void reportDisplayed(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_displayed", placement, affName, msg, requestId);
    }

    public static void reportClicked(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_clicked", placement, affName, msg, requestId);
    }

    public static void reportClosed(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_closed", placement, affName, msg, requestId);
    }

    /**
     * From here on the names carry "did", which keeps the plugin's reports apart from the
     * network's ones above, even for the same show, click or close.
     */
    public static void reportDidShow(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_did_show", placement, affName, msg, requestId);
    }

    public static void reportDidClick(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_did_click", placement, affName, msg, requestId);
    }

    public static void reportDidClose(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_did_close", placement, affName, msg, requestId);
    }

    public static void reportDidReward(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_did_reward", placement, affName, msg, requestId);
    }

    public static void reportDidCancel(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_did_cancel", placement, affName, msg, requestId);
    }

    /**
     * Sends the same four fields as every other event here.
     */
    public static void reportPluginShow(String placement, String affName, String msg, String requestId) {
        EventReporter.report("ad_plugin_show", placement, affName, msg, requestId);
    }
}
