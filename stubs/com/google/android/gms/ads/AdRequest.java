/*
 * Stand-in for Google Mobile Ads: a request for an ad, which this stand-in never fills.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
