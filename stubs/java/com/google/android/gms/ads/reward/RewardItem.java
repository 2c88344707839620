// Stand-in for the AdMob SDK's RewardItem (com.google.android.gms.ads.reward), for building and running without the real SDK.
package com.google.android.gms.ads.reward;

/**
 * Empty here; the real item gives a type and an amount.
 */
public interface RewardItem {
}
