package com.up.ads.manager.strategy;

import android.content.Context;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.manager.config.AdConfigItem;

import java.util.HashSet;

/**
 * Loads the affs of one position and picks the adapter to show.
 */
public interface RequestStrategy<T extends AdBaseAdapter> {
    /**
     * This may be called again with a newer config item for the same position;
     * RequestStrategyFactory does so.
     */
    void setConfigItem(AdConfigItem item);

    void preload(Context context);

    void load(Context context);

    T peek(Context context, String placementName, boolean autoLoad);

    HashSet<String> getReadyAffNames();

    void doAfterAdapterShowed(T adapter, String requestId);
}
