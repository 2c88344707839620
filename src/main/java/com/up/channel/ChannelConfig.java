package com.up.channel;

public class ChannelConfig {

    // Whether the device's IP zone is foreign; written by UpBaseSdk.init.
    public static boolean isIpForeign = true;
}
