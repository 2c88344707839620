/*
 * Three fixed event names mark the config download's attempt, success and failure; each sends only
 * the message, with no placement, aff or request id.
 */
package com.up.ads.reporter;

/**
 * Online debug report of the online config's download.
 */
public class ReportLogger {

    public static void logAttempt(String msg) {
        EventReporter.report("config_attempt", null, null, msg);
    }

    public static void logSuccess(String msg) {
        EventReporter.report("config_success", null, null, msg);
    }

    public static void logFailure(String msg) {
        EventReporter.report("config_failure", null, null, msg);
    }
}
