package com.up.ads.analysis.sdk.api;

/**
 * Switches of the analytics SDK.
 */
public class SdkConfig {

    /**
     * This also makes the scheduler log each upload's size and result.
     */
    public static volatile boolean debugMode;

    // Extra tracing of the database and config steps, turned on by hand while working on the SDK.
    public static volatile boolean verboseLogging;

    public static volatile boolean testMode;
}
