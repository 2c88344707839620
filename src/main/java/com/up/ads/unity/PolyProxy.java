package com.up.ads.unity;

/**
 * The Unity game's side of the SDK.
 */
public class PolyProxy extends BaseProxy {
    /**
     * True inside a game whose engine bridge has started the SDK; a plain app has engine type 0.
     */
    public static boolean isUnityGame() {
        return getGameEngineType() > 0;
    }
}
