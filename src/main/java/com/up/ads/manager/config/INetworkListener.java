/*
 * Told on a network change: whether one is up and whether it is Wi-Fi.
 */
package com.up.ads.manager.config;

public interface INetworkListener {
    void onNetworkChanged(boolean isAvailable, boolean isWifi);
}
