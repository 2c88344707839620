/*
 * Checks how AccessPrivacyInfoManager reads the privacy status stored as an int under the
 * key_gdpr_status preference. It covers the case with nothing stored, each stored answer, and
 * reads made after init with a null context.
 */
package com.up.ads.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessPrivacyInfoManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nothingStoredIsUnknownAndAsks() {
        // An unset key reads back as the Unkown status through valueOf. Of the three cases tested,
        // it is the only one that needs asking.
        assertEquals(UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown,
                UPAccessPrivacyInfoStatusEnum.valueOf(SpHelper.getInt(context, "key_gdpr_status")));
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoDefined(context));
    }

    @Test
    public void storedAnswersAreReadBack() {
        // Statuses are stored by ordinal and read back with valueOf(int); the last assertion ties
        // valueOf(2) to Defined.
        SpHelper.putInt(context, "key_gdpr_status", UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal());
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoDefined(context));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context));

        SpHelper.putInt(context, "key_gdpr_status", UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal());
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoDefined(context));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context));
        assertEquals(UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined, UPAccessPrivacyInfoStatusEnum.valueOf(2));
    }

    @Test
    public void afterInitTheChecksNeedNoContext() {
        // After init a null context is accepted, and the read still sees a value stored after
        // init, so it is not a copy taken at init.
        AccessPrivacyInfoManager.init(context);
        SpHelper.putInt(context, "key_gdpr_status", UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal());
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(null));
    }
}
