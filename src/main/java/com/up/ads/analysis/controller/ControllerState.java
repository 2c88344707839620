package com.up.ads.analysis.controller;

import java.util.Map;

/**
 * The analytics state AnalysisController keeps: identity, the privacy flag, the last checkin and
 * the server's key switches.
 */
public class ControllerState {

    public volatile boolean disableAccessPrivacyInfo;

    public volatile String customerId;

    public volatile String userId;

    public volatile String deviceId;

    public volatile long lastCheckinTime;

    public volatile String channel;

    public volatile String appKey;

    /**
     * "sql_config_ver" to the config version, "sql_keys" to the key switches
     * (Map of event key to {"open":"1"|"0"}).
     */
    public volatile Map<String, Object> configMap;
}
