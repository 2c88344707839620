package com.up.ads.adapter;

/**
 * Two process-wide listener slots, one for the Unity Ads adapter and one for the IronSource
 * adapters. They hold whatever listener was last set, which can also be null.
 */
public class ListenerHolder {

    private static BaseAdListener unityListener = null;
    private static BaseAdListener ironSourceListener = null;

    public static BaseAdListener getUnityListener() {
        return unityListener;
    }

    public static void setUnityListener(BaseAdListener listener) {
        unityListener = listener;
    }

    public static BaseAdListener getIronSourceListener() {
        return ironSourceListener;
    }

    public static void setIronSourceListener(BaseAdListener listener) {
        ironSourceListener = listener;
    }
}
