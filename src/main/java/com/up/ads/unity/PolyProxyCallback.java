package com.up.ads.unity;

/**
 * Where the Unity bridges send their messages for the game.
 */
public interface PolyProxyCallback {

    /**
     * @param function  the message's name, e.g. "banner_didshow"
     * @param message   a readable text for it
     * @param cpPlaceId the game's placement id it concerns ("" where none)
     */
    void invokeUnitySendMessage(String function, String message, String cpPlaceId);
}
