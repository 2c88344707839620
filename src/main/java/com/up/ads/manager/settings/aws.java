package com.up.ads.manager.settings;

import android.text.TextUtils;

/**
 * The S3 upload target of the online config ("aws_config"): bucket, path, key, policy and
 * signature.
 */
public class aws {
    public static String bu;
    public static String pa;
    public static String k;
    public static String po;
    public static String si;

    /**
     * True when every part of the upload target is set.
     */
    public static boolean va() {
        return !TextUtils.isEmpty(bu) && !TextUtils.isEmpty(pa) && !TextUtils.isEmpty(k)
                && !TextUtils.isEmpty(po) && !TextUtils.isEmpty(si);
    }
}
