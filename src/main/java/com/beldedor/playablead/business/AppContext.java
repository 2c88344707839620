package com.beldedor.playablead.business;

import android.content.Context;

public class AppContext {

    /**
     * Volatile: set on one thread, and read by download callbacks and scenes on others.
     */
    private static volatile Context context;

    // Set by the ad objects the app creates; the module keeps the application context.
    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
