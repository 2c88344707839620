package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.up.ads.tool.Helper;

/**
 * The remove-ads prompt shown after an interstitial closes: it tells the player that the game's
 * ads can be removed, and closes on its button.
 */
public class UPInterstitialDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and button are found by name at run time, so the app's resources must keep
        // these names.
        setContentView(Helper.getResId(this, "layout", "ad_activity_interstitial_dialog"));
        findViewById(Helper.getResId(this, "id", "ad_interstitial_dialog_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back keeps Activity's default and also closes the prompt.
                finish();
            }
        });
    }
}
