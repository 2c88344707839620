// Stand-in for the Unity Ads SDK's UnityServices class (com.unity3d.services), for building and running without the real SDK.
package com.unity3d.services;

public class UnityServices {

    public enum UnityServicesError {
        INVALID_ARGUMENT
    }

    private static boolean initialized;
    private static boolean debugMode;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDebugMode(boolean debugMode) {
        UnityServices.debugMode = debugMode;
    }

    // Called by the stand-in's UnityMonetization once its initialize succeeds.
    public static void markInitialized() {
        initialized = true;
    }
}
