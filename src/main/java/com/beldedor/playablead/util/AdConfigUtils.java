/*
 * Small helpers: one reads a JSON object's top level into a map, one deletes a single file, and
 * one checks whether a package is installed.
 */
package com.beldedor.playablead.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class AdConfigUtils {

    // The top-level entries of a JSON object; null when the text isn't one.
    public static HashMap<String, Object> toMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay as org.json gives them; for example {"a":{"b":1}} maps "a" to a
                // JSONObject, not to a nested map.
                map.put(key, object.get(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Deletes one file or one empty directory; the result is not checked.
            new File(path).delete();
        }
    }

    public static boolean isInstalled(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg) || context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device,
            // and that is taken as not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
