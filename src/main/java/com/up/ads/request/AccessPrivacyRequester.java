package com.up.ads.request;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.analytics.AnalysisFacade;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Privacy requests: whether the user is in the European Union (where the GDPR asks for consent),
 * and the report of the user's privacy choice.
 */
public class AccessPrivacyRequester {

    // Whether the GDPR applies to the user, true for a user in the EU; ad networks read it.
    private static final String KEY_GDPR_CHECK = "key_gdpr_check";

    // The EU's countries, and the EEA's and the UK, where the GDPR applies as well.
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB"));

    /**
     * Readies the privacy status and finds out in the background whether the GDPR applies.
     */
    public static void init(Context context) {
        AccessPrivacyInfoManager.init(context);
        // There is no callback, so this run only refreshes the kept answer.
        checkEuropeanUnion(context, null);
    }

    /**
     * Reports the user's privacy status (the ordinal of UPAccessPrivacyInfoStatusEnum) to the
     * server. Runs on the caller's thread, a work thread.
     */
    public static void reportStatus(Context context, int status) {
        // Failures are logged and swallowed; this method never retries the report.
        try {
            // The report can come before the SDK's start: the app's params and the install's id
            // tell the server whose choice it is.
            RequestInitializer.init(context);
            // The common params go in first, and __open_id and __status override keys with the
            // same name.
            JSONObject body = new JSONObject(TrackingHelper.CONFIG_MAP);
            body.put("__open_id", AnalysisFacade.getOpenId(context));
            body.put("__status", status);
            // POST /privacy {<common params>, "__open_id", "__status": <ordinal>}; the answer isn't read
            ServerHttp.post("/privacy", null, body.toString());
        } catch (Exception e) {
            Logger.warn("AccessPrivacyRequester reportStatus failed: " + e);
        }
    }

    /**
     * Looks up the IP's country on a work thread, keeps whether it is in the EU and answers the
     * callback on the main thread. When the lookup fails the last answer is given, or true when
     * there is none, so that consent is asked rather than skipped.
     */
    public static void checkEuropeanUnion(Context context, final UPAdsSdk.UPEuropeanUnionUserCheckCallBack callback) {
        // The application context is used so that the queued task holds no activity.
        final Context appContext = context.getApplicationContext();
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                boolean isEu;
                try {
                    // Upper-casing with Locale.US keeps the match independent of the device
                    // language, so "gb" matches "GB".
                    isEu = EU_COUNTRIES.contains(AdRequestSender.requestCountry().toUpperCase(Locale.US));
                    // This is kept only after a successful lookup, so a failed one leaves the last
                    // answer in place.
                    SpHelper.putBoolean(appContext, KEY_GDPR_CHECK, isEu);
                } catch (Exception e) {
                    Logger.warn("AccessPrivacyRequester checkEuropeanUnion failed: " + e);
                    isEu = SpHelper.getBooleanWithDefault(appContext, KEY_GDPR_CHECK, true);
                }
                if (callback != null) {
                    final boolean answer = isEu;
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.isEuropeanUnionUser(answer);
                        }
                    });
                }
            }
        });
    }
}
