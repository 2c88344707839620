// Stand-in for the AdMob SDK's AdSize (com.google.android.gms.ads), for building and running without the real SDK.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER,
    MEDIUM_RECTANGLE,
    SMART_BANNER
}
