// Stand-in for the GDT (Tencent) SDK's ADSize (com.qq.e.ads.banner), for building and running without the real SDK.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
