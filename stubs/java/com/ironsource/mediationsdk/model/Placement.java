// Stand-in for the IronSource SDK's Placement (com.ironsource.mediationsdk.model), for building and running without the real SDK.
package com.ironsource.mediationsdk.model;

public class Placement {
}
