package com.up.ads.adapter;

/**
 * Two process-wide listener slots. They hold whatever listener was last set, which can also be
 * null.
 */
public class ListenerHolder {

    private static BaseAdListener firstListener = null;
    private static BaseAdListener secondListener = null;

    public static BaseAdListener getFirstListener() {
        return firstListener;
    }

    public static void setFirstListener(BaseAdListener listener) {
        firstListener = listener;
    }

    public static BaseAdListener getSecondListener() {
        return secondListener;
    }

    public static void setSecondListener(BaseAdListener listener) {
        secondListener = listener;
    }
}
