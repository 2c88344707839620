package com.up.ads.manager.settings;

import android.text.TextUtils;

/**
 * The S3 upload target of the online config ("aws_config"): bucket, path, key, policy and
 * signature.
 */
public class aws {
    public static String bucket;
    public static String path;
    public static String key;
    public static String policy;
    public static String signature;

    /**
     * True when every part of the upload target is set.
     */
    public static boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a field that is unset and one that is
        // empty both make the target invalid.
        return !TextUtils.isEmpty(bucket) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(policy) && !TextUtils.isEmpty(signature);
    }
}
