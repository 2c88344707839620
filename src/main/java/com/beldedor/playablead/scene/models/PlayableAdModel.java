package com.beldedor.playablead.scene.models;

public class PlayableAdModel {

    public String resourceId;
    // the archive's file name
    public String name;
    public String packageName;
    public String downloadUrl;
    public String fileSize;
    public int expireSeconds;
    // a JSON object's text, such as {"offer_id":"..."}
    public String extras;

    /**
     * The directory the archive was unpacked into; BasicAdScene shows index.html from it.
     */
    public String resourceDir;
    public String tempDir;
    public long readyTime;

    // set by MetaDataModel.bind: the slot and the ad object that load the ad
    public String affkey;
    public String userId;
    public int adType;
}
