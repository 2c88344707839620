// Stand-in for the nend SDK's NendAdRewardItem (net.nend.android), for building and running without the real SDK.
package net.nend.android;

public class NendAdRewardItem {

    NendAdRewardItem() {
    }
}
