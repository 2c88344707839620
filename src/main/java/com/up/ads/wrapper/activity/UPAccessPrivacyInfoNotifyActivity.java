package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;

/**
 * The consent screen: the user accepts the use of personal data for ads or defines their own
 * settings; the answer goes to the callback set before the screen was started, then it closes.
 */
public class UPAccessPrivacyInfoNotifyActivity extends Activity {
    /**
     * Static, so a callback set before the screen starts reaches it. It is cleared at the first
     * answer.
     */
    private static UPAdsSdk.UPAccessPrivacyInfoStatusCallBack sStatusCallback;

    public static void setStatusCallback(UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callback) {
        sStatusCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids are found by name at run time, so the app's resources must keep these
        // names.
        setContentView(Helper.getResId(this, "layout", "ad_activity_privacy_notify"));
        findViewById(Helper.getResId(this, "id", "ad_privacy_notify_accept")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(Helper.getResId(this, "id", "ad_privacy_notify_define")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    // The callback is used once, so a second click or a later screen can't answer twice. The
    // callbacks set by the SDK store the answer; without one the screen stores it itself.
    private void answer(boolean accepted) {
        // A second click after finish is ignored.
        if (isFinishing()) return;
        UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callback = sStatusCallback;
        // Cleared before the callback runs, so a callback that sets a new one is not wiped.
        sStatusCallback = null;
        // Finished first, so isFinishing turns away any click that follows.
        finish();
        if (callback == null) {
            // The accept button is stored as Accepted, the other button as Defined.
            UPAdsSdk.updateAccessPrivacyInfoStatus(getApplicationContext(), accepted
                    ? AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted
                    : AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
        } else if (accepted) {
            callback.onAccessPrivacyInfoAccepted();
        } else {
            callback.onAccessPrivacyInfoDefined();
        }
    }

    @Override
    public void onBackPressed() {
        // An answer is needed: back does not close the screen.
    }
}
