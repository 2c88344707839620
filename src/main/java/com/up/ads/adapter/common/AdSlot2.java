/*
 * Plain data for one inner ad; InnerAd picks among these by weight and maps the image fields to
 * files in the resource cache.
 */
package com.up.ads.adapter.common;

/**
 * 互推广告（inner_ads_list 中的一条）
 */
public class AdSlot2 {
    public String id;

    /**
     * 横屏、竖屏大图和按钮图，下载后存在资源缓存目录
     */
    public String imgH;
    public long imgHSize;
    public String imgHMd5;
    public String imgV;
    public long imgVSize;
    public String imgVMd5;
    public String button;
    public long buttonSize;
    public String buttonMd5;

    /**
     * 图标，路径在资源包内
     */
    public String icon;
    public String title;
    public String desc;
    public String packageName;
    public String marketUrl;
    /**
     * Picked in proportion to this; a negative weight counts as 0.
     */
    public int weight;
    /**
     * 关闭按钮出现前的最短展示时间（秒）和关闭按钮的位置
     */
    public int minTime;
    /**
     * Containing left puts the close button top left.
     */
    public String closePos;
    public int cType;
    public String clickCallback;

    @Override
    public String toString() {
        return "AdSlot2{id=" + id + ", packageName=" + packageName + ", weight=" + weight + "}";
    }
}
