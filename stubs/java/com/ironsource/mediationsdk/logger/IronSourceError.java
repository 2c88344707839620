// Stand-in for the IronSource SDK's IronSourceError (com.ironsource.mediationsdk.logger), for building and running without the real SDK.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
