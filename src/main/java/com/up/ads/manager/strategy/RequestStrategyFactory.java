package com.up.ads.manager.strategy;

import com.up.ads.manager.config.AdConfigItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One strategy per position (ad type and name), kept for the whole process: the strategy keeps
 * its retry counts, auction state and load callback across calls, and a new config item for the
 * same position is handed to the same strategy.
 */
public class RequestStrategyFactory {
    private static final Map<String, RequestStrategy> strategies = new HashMap<>();

    public static synchronized RequestStrategy create(AdConfigItem configItem) {
        // A null item gets no strategy, so callers must handle null.
        if (configItem == null) return null;
        // The type and name together form the key, so the same name under two types gets two
        // strategies.
        String key = configItem.getAdType() + "_" + configItem.getName();
        RequestStrategy strategy = strategies.get(key);
        if (strategy == null) {
            strategy = new ParallelRequestStrategy();
            strategies.put(key, strategy);
        }
        // This also runs for an existing strategy, so it always holds the latest config item.
        strategy.setConfigItem(configItem);
        return strategy;
    }
}
