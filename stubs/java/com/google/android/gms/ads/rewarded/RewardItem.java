// Stand-in for the AdMob SDK's RewardItem (com.google.android.gms.ads.rewarded), for building and running without the real SDK.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the real item gives a type and an amount.
 */
public interface RewardItem {
}
