// Stand-in for the Vungle SDK's AdConfig class (com.vungle.warren), for building and running without the real SDK.
package com.vungle.warren;

public class AdConfig {
}
