/*
 * Drives the SDK's privacy consent flow from start to finish under Robolectric, with a reset
 * process, a fresh SdkTestSupport and a host activity for each test. A shared callback records
 * every answer in order. Two tests tap a button on the consent screen, one before UPAdsSdk.init
 * and one after. They check the stored status, the single /privacy report, and that a later ask
 * answers from storage without the screen. A third test serves country answers on the /ip path and
 * checks the order of the EU answers it gets back.
 */
package com.up.ads.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.up.ads.SdkTestSupport;
import com.up.ads.UPAdsSdk;
import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;
import com.up.ads.tool.Helper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Job 2: the privacy status asked on the consent screen, stored, reported before or after the
 * SDK's start and taken out of tracking and analytics; the European Union check.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Gives each test an empty root directory, which is handed to SdkTestSupport and deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkTestSupport sdk;
    private Activity app;
    /**
     * Compared as whole lists, so an extra or a missing callback call fails the assertion.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Shared by every ask in a test, so answers holds the screen's answer followed by any stored
     * answer given later.
     */
    private final UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callback = new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
        @Override
        public void onAccessPrivacyInfoAccepted() {
            answers.add("accepted");
        }

        @Override
        public void onAccessPrivacyInfoDefined() {
            answers.add("defined");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Called before the support object is built; the first test relies on the reset when it
        // expects the status to start unknown.
        SdkTestSupport.freshProcess();
        sdk = new SdkTestSupport(folder.getRoot());
        // setup() takes the activity to resumed, giving a real Activity to start the consent
        // screen from.
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** Asks through notifyAccessPrivacyInfoStatus and taps the consent screen's button. */
    private void askAndTap(String button) {
        // The status has no stored answer here, so the call is expected to start the consent
        // activity; the shadow records that start instead of running it.
        UPAdsSdk.notifyAccessPrivacyInfoStatus(app, callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UPAccessPrivacyInfoNotifyActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent, so the screen gets the same extras the SDK put in.
        Activity screen = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, started).setup().get();
        // The button id is looked up by its resource name, e.g. "ad_privacy_notify_define", and
        // the click is expected to finish the screen.
        screen.findViewById(Helper.getResId(screen, "id", button)).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void beforeTheStartTheAnswerIsStoredReportedAndKeepsPersonalFieldsOut() throws Exception {
        assertEquals(UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown, UPAdsSdk.getAccessPrivacyInfoStatus(app));

        askAndTap("ad_privacy_notify_define");

        assertEquals(List.of("defined"), answers);
        assertEquals(UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined, UPAdsSdk.getAccessPrivacyInfoStatus(app));
        // The report goes out asynchronously, so the test polls for up to 30 seconds until exactly
        // one /privacy request has arrived.
        SdkTestSupport.waitUntil("the report", 30000, () -> sdk.requests("/privacy") == 1);
        JSONObject report = null;
        for (StandInServer.Request request : sdk.server.requests) {
            if (request.uri.equals("/privacy")) report = new JSONObject(request.body);
        }
        // 2 is the Defined status, as AccessPrivacyInfoManagerTest shows with valueOf(2).
        assertEquals(2, report.getInt("__status"));
        assertEquals(app.getPackageName(), report.getString("__pkg"));
        assertEquals(UPAdsSdk.getOpenId(app), report.getString("__open_id"));

        // The stored answer is given at once, without the screen, and not reported again.
        UPAdsSdk.notifyAccessPrivacyInfoStatus(app, callback);
        // Null means the second ask started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("defined", "defined"), answers);

        // The personal fields stay out of tracking, and analytics leaves out privacy information.
        TrackingHelper.addToExtraConfigMap("__location", "Berlin");
        // withExtraConfigMap() is needed for the extra map, which holds __location, to be sent at
        // all; without it the check below would pass for the wrong reason.
        TrackingHelper.build().withExtraConfigMap().setKey("_PRIVACY_CHECK").log();
        SdkTestSupport.waitUntil("the event", 30000, () -> sdk.tracked("_PRIVACY_CHECK").size() == 1);
        assertFalse(sdk.tracked("_PRIVACY_CHECK").get(0).has("__location"));
        // With privacy defined, starting analytics is expected to set disableAccessPrivacyInfo;
        // the wait covers the config arriving later.
        AnalysisFacade.init(app, "product", null, false);
        SdkTestSupport.waitUntil("analytics started", 30000, () -> AnalysisController.getInstance().getConfig() != null
                && AnalysisController.getInstance().getConfig().disableAccessPrivacyInfo);
        // None of the steps after the first answer adds a report.
        assertEquals(1, sdk.requests("/privacy"));
    }

    @Test
    public void afterTheStartTheAnswerIsStoredAndReported() throws Exception {
        // A config and the country "US" are served before init, so UPAdsSdk.init can finish in the
        // foreign zone.
        sdk.serveConfig(sdk.config(), "US");
        UPAdsSdk.init(app, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        assertTrue(UPAdsSdk.isInited());

        askAndTap("ad_privacy_notify_accept");

        assertEquals(List.of("accepted"), answers);
        assertEquals(UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted, UPAdsSdk.getAccessPrivacyInfoStatus(app));
        // After the start the report is still sent once, and the repeated ask answers from storage
        // as before.
        SdkTestSupport.waitUntil("the report", 30000, () -> sdk.requests("/privacy") == 1);
        UPAdsSdk.notifyAccessPrivacyInfoStatus(app, callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("accepted", "accepted"), answers);
    }

    @Test
    public void theEuropeanUnionCheckAnswersFromTheServersCountryOrTheLastAnswer() throws Exception {
        final List<Boolean> eu = new ArrayList<>();
        // Each answer is appended as it comes, so the list keeps the order of the four checks.
        UPAdsSdk.UPEuropeanUnionUserCheckCallBack check = eu::add;

        // Without an answer ever, a failed lookup counts as in the EU, so consent is asked.
        UPAdsSdk.isEuropeanUnionUser(app, check);
        SdkTestSupport.waitUntil("answer 1", 30000, () -> eu.size() == 1);
        // DE is an EU member state, so the second lookup answers true.
        sdk.serve("ip", "{\"country\":\"DE\"}");
        UPAdsSdk.isEuropeanUnionUser(app, check);
        SdkTestSupport.waitUntil("answer 2", 30000, () -> eu.size() == 2);
        sdk.serve("ip", "{\"country\":\"US\"}");
        // The init runs its own /ip lookup with US served; waiting for the third /ip request keeps
        // it from overlapping the next check.
        UPAdsSdk.initAccessPrivacyInfoStatus(app);
        SdkTestSupport.waitUntil("the init's lookup", 30000, () -> sdk.requests("/ip") == 3);
        UPAdsSdk.isEuropeanUnionUser(app, check);
        SdkTestSupport.waitUntil("answer 3", 30000, () -> eu.size() == 3);
        // The fourth lookup fails. It answers false, the last answer, rather than the true that a
        // failure gave when no answer existed.
        sdk.remove("ip");
        UPAdsSdk.isEuropeanUnionUser(app, check);
        SdkTestSupport.waitUntil("answer 4", 30000, () -> eu.size() == 4);

        assertEquals(List.of(true, true, false, false), eu);
    }
}
