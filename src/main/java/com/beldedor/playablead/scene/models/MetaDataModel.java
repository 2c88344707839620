/*
 * One parsed server answer with its ads. bind stamps each ad with the slot key, the user and the
 * ad type that load it. The scene and the tracking later read these from the ad itself.
 */
package com.beldedor.playablead.scene.models;

import java.util.ArrayList;
import java.util.List;

public class MetaDataModel {

    public List<PlayableAdModel> ads = new ArrayList<>();
    public String appKey;
    public String channel;
    // when the answer was cached, in ms
    public long timestamp;
    // 2: debug log
    public int logMode;

    public void bind(String affkey, String userId, int adType, String cpApId) {
        for (PlayableAdModel ad : ads) {
            ad.affkey = affkey;
            ad.userId = userId;
            ad.adType = adType;
        }
    }
}
