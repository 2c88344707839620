package com.up.ads.wrapper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent screen that notifyAccessPrivacyInfoStatus opens while the user hasn't answered.
 */
@RunWith(RobolectricTestRunner.class)
public class UPAccessPrivacyInfoNotifyActivityTest {

    @Test
    public void theAnswerIsStoredAndGivenToTheAppThenTheScreenCloses() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        UPAdsSdk.notifyAccessPrivacyInfoStatus(app, new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
            @Override
            public void onAccessPrivacyInfoAccepted() {
                answers.add("accepted");
            }

            @Override
            public void onAccessPrivacyInfoDefined() {
                answers.add("defined");
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UPAccessPrivacyInfoNotifyActivity.class.getName(), started.getComponent().getClassName());

        UPAccessPrivacyInfoNotifyActivity screen = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, started).setup().get();
        ViewGroup layout = (ViewGroup) screen.findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) layout.getChildAt(0);
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(1).performClick();

        assertEquals(List.of("defined"), answers);
        assertTrue(screen.isFinishing());
        assertEquals(AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined,
                UPAdsSdk.getAccessPrivacyInfoStatus(app));
    }
}
