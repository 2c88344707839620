// Stand-in for the Chartboost SDK's CBError (com.chartboost.sdk.Model), for building and running without the real SDK.
package com.chartboost.sdk.Model;

public class CBError {

    /**
     * Only two of the real SDK's impression errors exist here.
     */
    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        INVALID_LOCATION
    }
}
