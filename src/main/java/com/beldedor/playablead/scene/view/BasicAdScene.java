/*
 * activate parks the scene in a static slot and starts PlayableAdActivity in a new task. The
 * activity claims the scene with takeStarting, builds its view with attach, and calls detach when
 * it is destroyed. Events are Bundles holding an eventAction, plus a type for no reward. They pass
 * through AdManager.sendEvent to the ad object bound to the model's userId. setModel must come
 * before activate, because attach, detach and send read the model without a null check. The
 * completion flag is written from the page's script thread, so it is volatile.
 */
package com.beldedor.playablead.scene.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.up.ads.tool.Helper;

import java.io.File;

/**
 * Shows an unpacked playable ad (its index.html) in a WebView in PlayableAdActivity, with a close
 * button. The page reaches the scene through the "PlayableAd" object: click() opens the promoted
 * app's store page, complete() tells that the ad was played to the end (the reward of a reward ad),
 * close() closes it. Displayed, clicked, closed and reward or no reward go to the ad object of the
 * model's user.
 */
public class BasicAdScene implements AdScene {

    private static final String ENTRY = "index.html";
    // adType of a reward ad
    private static final int REWARD = 2;

    // The scene being handed to PlayableAdActivity; one ad is on screen at a time.
    private static BasicAdScene starting;

    private PlayableAdModel model;
    /**
     * Set by attach and cleared by detach; destroy finishes the activity only while the scene is
     * on screen.
     */
    private Activity activity;
    private volatile boolean completed;

    @Override
    public void setModel(PlayableAdModel model) {
        this.model = model;
    }

    @Override
    public boolean isReady() {
        // Ready only when resourceDir is set and holds an index.html file. An empty resourceDir,
        // or a directory without the entry page, gives false.
        return model != null && !TextUtils.isEmpty(model.resourceDir) && new File(model.resourceDir, ENTRY).isFile();
    }

    @Override
    public void activate() {
        Context context = AppContext.getContext();
        // Without an application context or an entry page, nothing is started and no event is
        // sent.
        if (context == null || !isReady()) {
            return;
        }
        // Set before startActivity so the activity's onCreate finds it. A later activate before
        // that onCreate takes its place.
        synchronized (BasicAdScene.class) {
            starting = this;
        }
        Intent intent = new Intent(context, PlayableAdActivity.class);
        // Needed because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void destroy() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Hands the parked scene over once. Clearing the slot means a recreated activity finds null
     * and finishes at once.
     */
    static synchronized BasicAdScene takeStarting() {
        BasicAdScene scene = starting;
        starting = null;
        return scene;
    }

    View attach(final Activity activity) {
        // Kept so that destroy can finish this activity.
        this.activity = activity;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Bridge's annotated methods become PlayableAd.click, complete and close for the page's
        // script.
        webView.addJavascriptInterface(new Bridge(), "PlayableAd");
        webView.loadUrl(Uri.fromFile(new File(model.resourceDir, ENTRY)).toString());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTextSize(20);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leads to onDestroy and so to detach, which sends the close events.
                activity.finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Sent while onCreate builds the view.
        send("com.beldedor.playablead.displayed", null);
        return root;
    }

    // The activity is gone: the ad was closed.
    void detach() {
        activity = null;
        // Only reward ads report an outcome. If complete() has run, the result is reward;
        // otherwise it is noReward with type "incomplete". For example, a reward ad closed with
        // the button before the end gives noReward, then closed.
        if (model.adType == REWARD) {
            if (completed) {
                send("com.beldedor.playablead.reward", null);
            } else {
                send("com.beldedor.playablead.noReward", "incomplete");
            }
        }
        send("com.beldedor.playablead.closed", null);
    }

    private void click() {
        send("com.beldedor.playablead.clicked", null);
        Context context = AppContext.getContext();
        // The clicked event is sent even when no store page can be opened.
        if (context == null || TextUtils.isEmpty(model.packageName)) {
            return;
        }
        try {
            // The market scheme needs an installed store app; with none, ActivityNotFoundException
            // sends the user to the web page instead.
            open(context, "market://details?id=" + model.packageName);
        } catch (ActivityNotFoundException e) {
            open(context, "https://play.google.com/store/apps/details?id=" + model.packageName);
        }
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void send(String action, String type) {
        Bundle event = new Bundle();
        event.putString("eventAction", action);
        if (type != null) {
            event.putString("type", type);
        }
        // AdManager posts the event to the main thread and drops it if the user has no bound
        // receiver.
        AdManager.getInstance().sendEvent(AppContext.getContext(), model.userId, event);
    }

    // Called by the page's script, off the main thread.
    private final class Bridge {

        @JavascriptInterface
        public void click() {
            // Script calls arrive on a WebView thread, so the store opening is posted to the main
            // thread.
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BasicAdScene.this.click();
                }
            });
        }

        @JavascriptInterface
        public void complete() {
            // Only a flag, read when the activity goes away, so a page that calls complete and
            // then close still earns the reward.
            completed = true;
        }

        @JavascriptInterface
        public void close() {
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Same path as the close button: the activity finishes and detach reports.
                    destroy();
                }
            });
        }
    }
}
