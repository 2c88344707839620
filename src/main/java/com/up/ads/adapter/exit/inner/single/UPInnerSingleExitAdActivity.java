/*
 * Shows the Shown entry whose key arrives in the name extra and turns taps into the entry's exit
 * callback events. The yes button sends onExit, and the cancel and close buttons send onCancel;
 * each of them then finishes the screen, and back sends onCancel too. onDestroy then sends
 * onClosed, so onClosed comes after onExit or onCancel. Taps on the image and button send
 * onClicked while the screen stays open.
 */
package com.up.ads.adapter.exit.inner.single;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

/**
 * Exit dialog with one inner ad: a tap on the ad or its button is a click, yes exits, cancel, the
 * close button or back cancels.
 */
public class UPInnerSingleExitAdActivity extends Activity implements View.OnClickListener {
    private InnerSingleExitAd.Shown shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // The entry is removed when taken, so a second onCreate with the same intent gets null
            // and finishes at once.
            shown = InnerSingleExitAd.take(getIntent().getStringExtra("name"));
            if (shown == null) {
                finish();
                return;
            }
            setContentView(Helper.getResId(this, "layout", "ad_activity_exit_single"));
            ImageView imageView = findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_image"));
            ImageView buttonView = findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button"));
            ImageView closeButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_close"));
            imageView.setImageBitmap(shown.ad.image);
            imageView.setOnClickListener(this);
            // The button image is optional; without one its view is hidden and only the big image
            // takes clicks.
            if (shown.ad.button != null) {
                buttonView.setImageBitmap(shown.ad.button);
                buttonView.setOnClickListener(this);
            } else {
                buttonView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(shown.ad.slot.closePos) && shown.ad.slot.closePos.contains("left")) {
                ((FrameLayout.LayoutParams) closeButton.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
            }
            closeButton.setOnClickListener(this);
            findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_yes")).setOnClickListener(this);
            findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel")).setOnClickListener(this);

            // onDisplayed goes out before the show report, which sends the placement as the ad id.
            if (shown.listener != null) shown.listener.onDisplayed();
            shown.ad.reportShow(shown.affJson, shown.placement, shown.requestId);
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPInnerSingleExitAdActivity onCreate: " + t.getMessage());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by name through Helper.getResId on each click; any view other than
        // yes, cancel or close is the ad image or button.
        if (id == Helper.getResId(this, "id", "ad_inner_exit_single_button_yes")) {
            if (shown.listener != null) shown.listener.onExit();
            finish();
        } else if (id == Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel")
                || id == Helper.getResId(this, "id", "ad_inner_exit_single_close")) {
            if (shown.listener != null) shown.listener.onCancel();
            finish();
        } else {
            // A click opens the ad's link but leaves the dialog open, so the player can still exit
            // or cancel.
            shown.ad.click(this, shown.affJson, shown.placement);
            if (shown.listener != null) shown.listener.onClicked();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the screen, which leads to onDestroy and onClosed after
        // this onCancel.
        if (shown != null && shown.listener != null) shown.listener.onCancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown != null && shown.listener != null) shown.listener.onClosed();
    }
}
