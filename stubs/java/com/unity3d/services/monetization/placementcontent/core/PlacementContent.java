// Stand-in for the Unity Ads SDK's PlacementContent (com.unity3d.services.monetization.placementcontent.core), for building and running without the real SDK.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
}
