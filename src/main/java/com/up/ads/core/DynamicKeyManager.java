package com.up.ads.core;

import android.content.Context;

import com.up.ads.tool.utils.StringUtils;

import java.util.UUID;

/**
 * The key of this run of the app, sent with each load event so that the events of one run can be
 * told apart from another's.
 */
public class DynamicKeyManager {
    private static final DynamicKeyManager instance = new DynamicKeyManager();
    private String dynamicKey;

    public static DynamicKeyManager getInstance() {
        return instance;
    }

    public synchronized String getDynamicKey(Context context) {
        if (dynamicKey == null) {
            dynamicKey = StringUtils.getMd5Value(UUID.randomUUID().toString());
        }
        return dynamicKey;
    }
}
