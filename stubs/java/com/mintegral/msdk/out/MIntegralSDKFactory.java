// Stand-in for the Mintegral (MobVista) SDK's MIntegralSDKFactory (com.mintegral.msdk.out), for building and running without the real SDK.
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {

    private static final MIntegralSDK SDK = new MIntegralSDK();

    public static MIntegralSDK getMIntegralSDK() {
        return SDK;
    }
}
