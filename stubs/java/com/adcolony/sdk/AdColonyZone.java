// Stand-in for the AdColony SDK's AdColonyZone class (com.adcolony.sdk), for building and running without the real SDK.
package com.adcolony.sdk;

public class AdColonyZone {

    AdColonyZone() {
    }
}
