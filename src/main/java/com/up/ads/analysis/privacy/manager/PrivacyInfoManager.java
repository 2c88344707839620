package com.up.ads.analysis.privacy.manager;

import android.content.Context;
import android.provider.Settings;

import com.up.ads.analysis.controller.AnalysisController;

/**
 * Hands out the device information that counts as private (the Android ID), and nothing once
 * access to it is disabled. The flag is read on each call, as it can be set at any time.
 */
public class PrivacyInfoManager {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final PrivacyInfoManager instance = new PrivacyInfoManager();

    private volatile Context context;

    public static PrivacyInfoManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void init(Context context) {
        // The application context is kept, so init may be given any Context.
        this.context = context.getApplicationContext();
    }

    /**
     * The Android ID, or "" when access to privacy information is disabled or before init.
     */
    public String getAndroidId() {
        Context ctx = context;
        // The flag is read on every call, so disabling it applies to the very next call, including
        // a checkin.
        if (ctx == null || AnalysisController.getInstance().getConfig().disableAccessPrivacyInfo) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The platform may give null here. Callers get "" instead, so the checkin can test
            // length().
            return id == null ? "" : id;
        } catch (Throwable e) {
            // Any failure reading the setting also gives "", never an exception.
            return "";
        }
    }
}
