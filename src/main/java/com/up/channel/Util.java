/*
 * Reports network connectivity, as DeviceInfoHelper.isNetworkConnected decides for the context.
 */
package com.up.channel;

import android.content.Context;

import com.up.ads.tool.DeviceInfoHelper;

public class Util {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfoHelper.isNetworkConnected(context);
    }
}
