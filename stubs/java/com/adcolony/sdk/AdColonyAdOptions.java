// Stand-in for the AdColony SDK's AdColonyAdOptions class (com.adcolony.sdk), for building and running without the real SDK.
package com.adcolony.sdk;

public class AdColonyAdOptions {

    private boolean confirmationDialog;
    private boolean resultsDialog;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        confirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        resultsDialog = enable;
        return this;
    }
}
