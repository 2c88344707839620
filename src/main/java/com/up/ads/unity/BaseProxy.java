package com.up.ads.unity;

/**
 * The SDK's side of a game-engine bridge.
 */
public class BaseProxy {
    /**
     * Set by the engine bridge that hosts the SDK; 0 in a plain app.
     */
    protected static int sGameEngineType;

    public static int getGameEngineType() {
        return sGameEngineType;
    }

    /**
     * Reached only with an engine bridge in place (engine type above 0); the bridge
     * hands the focus on to its banners.
     */
    public static void onApplicationFocus(boolean hasFocus) {
    }
}
