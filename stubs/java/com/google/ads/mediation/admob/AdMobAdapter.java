// Stand-in for the AdMob SDK's AdMobAdapter (com.google.ads.mediation.admob), for building and running without the real SDK.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
