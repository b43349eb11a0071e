// Stand-in for the Google Mobile Ads SDK's ad request, which no registry here serves. Nothing reads a
// request's content, as no ad is ever fetched.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /** The no-fill error code that the stand-ins report for every load. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
