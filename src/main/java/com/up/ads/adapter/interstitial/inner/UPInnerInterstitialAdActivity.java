/*
 * Opens the InnerInterstitialManager stored under the intent's name key, copies its ad, listener,
 * aff config and unit id, and shows the ad full screen. onOpened and the show report go out once
 * the views are set. A tap on the image or its button opens the ad's link and sends onClicked
 * without closing. The close button finishes the screen, which sends onClosed. Any failure during
 * setup is logged, reported and ends the screen.
 */
package com.up.ads.adapter.interstitial.inner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.up.ads.adapter.common.InnerAd;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

/**
 * Full-screen inner interstitial: a tap on the image or its button is a click; the close button
 * appears after the ad's min_time seconds, on the side its close_pos names.
 */
public class UPInnerInterstitialAdActivity extends Activity implements View.OnClickListener {
    private InnerAd ad;
    private InnerInterstitialListener listener;
    private String adConfig;
    private String unitId;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Read once, so a later destroy() of the manager doesn't reach this screen.
            InnerInterstitialManager manager = InnerInterstitialManager.take(getIntent().getStringExtra("name"));
            // Finishing here leaves ad null, so onDestroy sends no onClosed for a screen that
            // never opened.
            if (manager == null || manager.ad == null) {
                finish();
                return;
            }
            listener = manager.listener;
            adConfig = manager.adConfig;
            unitId = manager.unitId;
            setContentView(Helper.getResId(this, "layout", "ad_activity_inner_interstitial"));
            ImageView imageView = findViewById(Helper.getResId(this, "id", "ad_inner_interstitial_image"));
            ImageView buttonView = findViewById(Helper.getResId(this, "id", "ad_inner_interstitial_button"));
            closeButton = findViewById(Helper.getResId(this, "id", "ad_inner_interstitial_close"));

            ad = manager.ad;
            imageView.setImageBitmap(ad.image);
            imageView.setOnClickListener(this);
            if (ad.button != null) {
                buttonView.setImageBitmap(ad.button);
                buttonView.setOnClickListener(this);
            } else {
                buttonView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(ad.slot.closePos) && ad.slot.closePos.contains("left")) {
                ((FrameLayout.LayoutParams) closeButton.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
            }
            closeButton.setOnClickListener(this);
            // A minTime of 5 posts the reveal 5000 ms later; a minTime of 0 reveals it on the next
            // pass of the message loop.
            closeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, ad.slot.minTime * 1000L);

            if (listener != null) listener.onOpened();
            // adConfig goes out as the aff json and unitId as the ad id; the request id comes from
            // the intent extra.
            ad.reportShow(adConfig, unitId, getIntent().getStringExtra("requestId"));
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPInnerInterstitialAdActivity onCreate: " + t.getMessage());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks never close the screen; only the close button does.
        if (v == closeButton) {
            finish();
        } else {
            ad.click(this, adConfig, unitId);
            if (listener != null) listener.onClicked();
        }
    }

    /**
     * Back closes the ad only once its close button shows.
     */
    @Override
    public void onBackPressed() {
        // closeButton is null when setup failed before it was found; back then closes as usual.
        if (closeButton == null || closeButton.getVisibility() == View.VISIBLE) super.onBackPressed();
    }

    /**
     * Only a screen that showed its ad reports the close.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null && listener != null) listener.onClosed();
    }
}
