// Stand-in for the Mintegral (MobVista) SDK's MIntegralSDK (com.mintegral.msdk), for building and running without the real SDK.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    private final Map<String, Integer> userPrivateInfoTypes = new HashMap<>();
    private Map<String, String> configuration;

    public void setUserPrivateInfoType(Context context, String key, int type) {
        userPrivateInfoTypes.put(key, type);
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        this.configuration = configuration;
    }
}
