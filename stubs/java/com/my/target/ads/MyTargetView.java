// Stand-in for the myTarget SDK's MyTargetView banner view (com.my.target.ads), for building and running without the real SDK.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Fakes a myTarget banner that requests and draws no ad, unlike the real SDK: any positive slot id
 * loads, and start does nothing.
 */
public class MyTargetView extends FrameLayout {

    private int slotId;
    private int adSize;
    private MyTargetViewListener listener;
    private boolean loaded;

    public MyTargetView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onClick(this);
            }
        });
    }

    public void init(int slotId, int adSize) {
        this.slotId = slotId;
        this.adSize = adSize;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId > 0) {
                loaded = true;
                if (listener != null) {
                    listener.onLoad(this);
                }
            } else if (listener != null) {
                listener.onNoAd("invalid slot id " + slotId, this);
            }
        });
    }

    public void start() {
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }
}
