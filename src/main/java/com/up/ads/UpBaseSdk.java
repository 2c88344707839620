/*
 * Holds the base setup shared by the ad SDK. The first init call stores the application context
 * and starts logging, device info, decoding, the tracking config maps and analytics; later calls
 * skip that setup. The two-argument init still sets ChannelConfig.isIpForeign on every call, and
 * the debug and reporting flags are simple getters and setters.
 */
package com.up.ads;

import android.content.Context;

import com.sm.up.decode.UpDecode;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.channel.ChannelConfig;

public class UpBaseSdk {

    private static Context sContext;

    private static boolean sIsDebuggable = false;

    private static boolean sInited;

    // 是否开启上报
    private static boolean sIsOpenReporting;

    public static void init(final Context context, boolean isIpForeign) {
        ChannelConfig.isIpForeign = isIpForeign;
        init(context);
    }

    public static void init(Context context) {

        // The flag is set before the work, so any later call skips the setup; setDebuggable must
        // come before the first call for its value to reach AnalysisFacade.
        if (!sInited) {
            sInited = true;

            sContext = context.getApplicationContext();

            Logger.attach(context);

            DeviceInfoHelper.init(context.getApplicationContext());

            UpDecode.initWithContext(context.getApplicationContext());

            TrackingHelper.initConfigMap();
            TrackingHelper.initExtraConfigMap();

            AnalysisFacade.init(context.getApplicationContext(), null, null, sIsDebuggable);

        }
    }


    public static Context getContext() {
        return sContext;
    }


    public static void setDebuggable(boolean isDebug) {
        sIsDebuggable = isDebug;
    }

    public static void setIsOpenReporting(boolean isOpenReport) {
        sIsOpenReporting = isOpenReport;
    }

    public static boolean isOpenReporting() {
        return sIsOpenReporting;
    }


    public static boolean isDebuggable() {
        return sIsDebuggable;
    }

    public static boolean baseFlavorIsForeign() {
        return "domestic".equals("foreign");
    }
}
