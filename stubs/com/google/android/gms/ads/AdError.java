/*
 * Stand-in for Google Mobile Ads: why an ad could not be had.
 */
package com.google.android.gms.ads;

public class AdError {

    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        // Only the message; Google's AdError prints JSON.
        return mMessage;
    }
}
