package com.up.ads.tool;

import android.content.Context;

/**
 * The user's privacy consent, stored as the ordinal of UPAccessPrivacyInfoStatusEnum under
 * "key_gdpr_status"; an absent key reads as 0, unknown.
 */
public class AccessPrivacyInfoManager {

    private static final String KEY_GDPR_STATUS = "key_gdpr_status";

    public enum UPAccessPrivacyInfoStatusEnum {
        // The ordinals are stored: keep this order.
        UPAccessPrivacyInfoStatusUnkown,
        UPAccessPrivacyInfoStatusAccepted,
        /**
         * The stored ordinals are 0 unknown, 1 accepted and 2 defined.
         */
        UPAccessPrivacyInfoStatusDefined;

        /**
         * The status of a stored ordinal; a value out of range is unknown.
         */
        public static UPAccessPrivacyInfoStatusEnum valueOf(int ordinal) {
            UPAccessPrivacyInfoStatusEnum[] values = values();
            // For example, a stored 5 or -1 reads as unknown, so the user is asked again.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UPAccessPrivacyInfoStatusUnkown;
        }
    }

    // Lets the checks run with a null context, before the SDK has one.
    private static Context sAppContext;

    public static void init(Context context) {
        // context must not be null.
        sAppContext = context.getApplicationContext();
    }

    private static int status(Context context) {
        // When context is null, init must have run already, or SpHelper is given a null context.
        return SpHelper.getInt(context != null ? context : sAppContext, KEY_GDPR_STATUS);
    }

    public static boolean isPrivacyInfoAccepted(Context context) {
        return status(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal();
    }

    public static boolean isPrivacyInfoDefined(Context context) {
        return status(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal();
    }

    /**
     * True while the user has not answered, so the consent screen should be shown.
     */
    public static boolean isPrivacyInfoNeedAsk(Context context) {
        // An absent key reads as 0, so a fresh install always asks.
        return status(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal();
    }
}
