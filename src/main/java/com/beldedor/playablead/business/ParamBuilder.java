/*
 * Builds the fields that tell the playable server about the slot and the device: the slot key, the
 * app's version name, and the OS release, the model, and the language and country of the default
 * locale.
 */
package com.beldedor.playablead.business;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ParamBuilder {

    // What the playable server is told about the slot and the device; the caller may add more.
    public static Map<String, String> build(Context ctx, String affkey) {
        // A LinkedHashMap keeps the insertion order, so the fields come out in the order they are
        // put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("__app_key", affkey);
        params.put("__app_ver", appVersion(ctx));
        params.put("__os_ver", Build.VERSION.RELEASE);
        params.put("__model", Build.MODEL);
        params.put("__lang", Locale.getDefault().getLanguage());
        params.put("__country", Locale.getDefault().getCountry());
        return params;
    }

    private static String appVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Package info that can't be read gives an empty version instead of a failure.
            return "";
        }
    }
}
