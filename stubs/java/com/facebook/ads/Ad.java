// Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

/**
 * Empty here; the real interface declares methods such as destroy.
 */
public interface Ad {
}
