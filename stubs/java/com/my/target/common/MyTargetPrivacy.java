// Stand-in for the myTarget SDK's MyTargetPrivacy class (com.my.target.common), for building and running without the real SDK.
package com.my.target.common;

public class MyTargetPrivacy {

    private static boolean userConsent;

    public static void setUserConsent(boolean userConsent) {
        MyTargetPrivacy.userConsent = userConsent;
    }
}
