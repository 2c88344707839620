/*
 * Ad formats; EXIT's name prefixes the exit config key.
 */
package com.up.ads.adapter.common;

/**
 * 广告类型
 */
public enum AdType {
    BANNER,

    RECTANGLE,

    INTERSTITIAL,

    REWARDVIDEO,

    EXIT,

    ICON
}
