/*
 * Shows the list exit screen for one InnerListExitAd, found through the instance key in its
 * intent. onCreate reads the extras, takes the ad's listener, selected ads and icons, builds the
 * views and list adapter, reports onDisplayed and logs a show event naming each package in display
 * order. The buttons lead to the more-apps screen, to exit, or to cancel, and onDestroy reports
 * onClosed after whichever of these ended the screen. If no ad is found for the key, the list
 * stays empty and no callback fires.
 */
package com.up.ads.adapter.exit.inner.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.adapter.exit.inner.UPAppsAdsActivity;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPInnerListExitAdActivity extends Activity implements View.OnClickListener {
    private String requestId;
    private InnerExitCallback callback;
    private String affJson;
    private String placement;
    private ArrayList<AdSlot2> items = new ArrayList<>();
    private Map<String, Bitmap> bitmaps = new HashMap<>();

    private ImageView closeButton;
    private ListView listView;
    private Button moreButton;
    private Button yesButton;
    private Button cancelButton;

    private boolean showMore;
    /**
     * Holding the found ad here keeps it reachable while the screen is open, since the lookup map
     * holds only weak references.
     */
    private InnerListExitAd adData;

    /**
     * Rebuilds the layout and a fresh list adapter from the current fields; any failure closes the
     * screen.
     */
    private void initViews() {
        try {
            setContentView(Helper.getResId(this, "layout", "ad_activity_exit_list"));
            closeButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_close"));
            listView = findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_list"));
            moreButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_more"));
            yesButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_yes"));
            cancelButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_cancel"));

            closeButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            yesButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            InnerListAdapter listAdapter = new InnerListAdapter(this, items);
            listAdapter.setBitmaps(bitmaps);
            listAdapter.setListener(callback);
            listAdapter.setAffJson(affJson);
            listAdapter.setPlacement(placement);
            listView.setAdapter(listAdapter);

            // INVISIBLE hides the more button but keeps its space in the layout.
            if (showMore) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPInnerListExitAdActivity layout: " + t.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel; onClosed then follows from onDestroy.
        if (callback != null)
            callback.onCancel();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by resource ids looked up by name.
        if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_more")) {
            // The more screen opens on top without finishing this one, so the exit list is still
            // there when the user returns.
            startActivity(new Intent(UPInnerListExitAdActivity.this, UPAppsAdsActivity.class));
            if (callback != null)
                callback.onClickMore();
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_yes")) {
            if (callback != null)
                callback.onExit();
            // onExit is sent before finishing, so the caller hears it ahead of onClosed.
            finish();
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_cancel")
                || v.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_close")) {
            if (callback != null)
                callback.onCancel();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the system hands a configuration change to this activity instead of recreating it,
        // the whole layout is inflated again for the new configuration.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set on the window before initViews sets the content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            String key = getIntent().getStringExtra("name");
            showMore = getIntent().getBooleanExtra("showMore", false);
            affJson = getIntent().getStringExtra("affJson");
            placement = getIntent().getStringExtra("placement");
            requestId = getIntent().getStringExtra("requestId");
            Logger.debug("退出列表广告，是否显示更多按钮：" + showMore);
            // findInstance returns null for an unknown or collected key, and the fields then keep
            // their empty defaults.
            adData = InnerListExitAd.findInstance(key);
            if (adData != null) {
                callback = adData.getListener();
                items = adData.getSelectedAds();
                bitmaps = adData.getBitmaps();
            }
            initViews();
            if (callback != null)
                callback.onDisplayed();

            JSONArray showOfferArray = new JSONArray();
            // Each ad adds its package and 1-based position; two ads a and b give
            // [{"__show_pkg":"a","__show_order":1},{"__show_pkg":"b","__show_order":2}].
            for (int i = 0; i < items.size(); i++) {
                AdSlot2 slot2 = items.get(i);
                JSONObject offerJson = new JSONObject();
                offerJson.put("__show_pkg", slot2.packageName);
                offerJson.put("__show_order", i + 1);
                showOfferArray.put(offerJson);
            }
            Logger.debug("退出列表广告，显示的广告顺序：" + showOfferArray);
            HashMap<String, String> showParams = new HashMap<>();
            // A null aff JSON leaves __aff_info out; otherwise it is URL-encoded as UTF-8.
            if (affJson != null)
                showParams.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
            showParams.put("__ad_id", placement);
            showParams.put("__show_offer", showOfferArray.toString());
            showParams.put("__req_id", requestId);
            TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(showParams).log();
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPInnerListExitAdActivity onCreate: " + t.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fires on every destroy, after onExit or onCancel when a button or back ended the screen.
        if (callback != null)
            callback.onClosed();
    }
}
