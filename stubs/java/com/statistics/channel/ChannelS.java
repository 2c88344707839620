// Stand-in for the statistics channel library's ChannelS, answering the product id the analytics were started with.
package com.statistics.channel;

import android.content.Context;

import com.hola.sdk.HolaAnalysis;

public class ChannelS {
    private static final ChannelS INSTANCE = new ChannelS();

    public static ChannelS getInstance() {
        return INSTANCE;
    }

    public static String getProductId(Context ctx) {
        return HolaAnalysis.getProductId();
    }
}
