// Stand-in for the AdMob SDK's AdRequest (com.google.android.gms.ads), for building and running without the real SDK.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Extras are dropped; the built request carries nothing.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
