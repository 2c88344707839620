// Stand-in for the Facebook Audience Network SDK's AdError (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

public class AdError {

    /**
     * Only a message is held; the real class also has a code.
     */
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
