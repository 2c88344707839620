/*
 * A callback that receives a user id through onSuccess.
 */
package com.up.ads.analysis.sdk.api;

public interface GetUerIdListener {

    void onSuccess(String userId);
}
