/*
 * Shows a portrait web page of more apps. The title comes from settings or a string resource, and
 * the page URL is the configured apps URL with the tracking config and config version added
 * through UrlQuery. A progress dialog covers each page load. Links stay inside the WebView except
 * market: links, which go to an app that can handle them or else to the Play web store. Any
 * failure during setup is logged and reported, and the screen closes.
 */
package com.up.ads.adapter.exit.inner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.http.UrlQuery;

import java.util.HashMap;

public class UPAppsAdsActivity extends Activity {
    TextView titleView;
    ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 竖屏显示
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 初始化页面
            setContentView(Helper.getResId(this, "layout", "ad_activity_apps_ads"));
            final ProgressDialog dialog = new ProgressDialog(this);
            WebView webView = findViewById(Helper.getResId(this, "id", "ad_apps_ads_webview"));
            closeButton = findViewById(Helper.getResId(this, "id", "ad_apps_ads_close"));
            titleView = findViewById(Helper.getResId(this, "id", "ad_apps_ads_title"));

            String defaultTitle = getResources().getString(Helper.getResId(this, "string", "ad_apps_title"));
            // An empty or null settings title falls back to the packaged ad_apps_title string.
            String customTitle = !TextUtils.isEmpty(SettingsManager.getInstance().getAppsTitle())
                    ? SettingsManager.getInstance().getAppsTitle() : defaultTitle;
            titleView.setText(customTitle);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before finishing so it is not left showing over a
                    // closed screen.
                    dialog.dismiss();
                    finish();
                }
            });

            // 初始化WebView
            webView.getSettings().setJavaScriptEnabled(true);
            // The same dialog is shown at each page start and hidden at each page finish.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // 页面加载完成
                    dialog.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // 页面开始加载
                    dialog.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("market:")) {
                        // 打开Google Play
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // resolveActivity returns null when no installed app handles the market
                        // link, and startActivity would then throw.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            // Cannot resolve activity, load 'https://play.google.com/store/apps' instead
                            String packages = url.substring("market://".length());
                            String link = "https://play.google.com/store/apps/" + packages;
                            view.loadUrl(link);
                        }
                        return true;
                    }
                    // Every other URL is loaded in this WebView and true is returned, so no link
                    // is handed to an outside browser.
                    view.loadUrl(url);
                    return true;
                }
            });

            HashMap<String, String> params = new HashMap<>();
            // The tracking config goes in first, so a __config_ver key inside it would be replaced
            // by the settings version.
            params.putAll(TrackingHelper.CONFIG_MAP);
            params.put("__config_ver", SettingsManager.getInstance().getConfigVersion()); // 配置版本号
            webView.loadUrl(new UrlQuery().addParams(params).appendToUrl(SettingsManager.getInstance().getAppsUrl()));

        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPAppsAdsActivity onCreate: " + t.getMessage());
            // Any failure in setup, such as a missing layout or view, ends the screen instead of
            // leaving it half built.
            finish();
        }
    }
}
