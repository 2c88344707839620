package com.up.ads.analysis.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's external files folder, where a developer can put a file with adb (log.txt turns
     * on debug logging), or null when there is none.
     */
    public static String getDataDir(Context context) {
        // Null when shared storage is not available. Passing null asks for the folder's root.
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
