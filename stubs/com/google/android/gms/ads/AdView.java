/*
 * Stand-in for Google Mobile Ads: the banner, an empty view that loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Requests nothing, unlike Google's banner.
        Log.i(TAG, "loadAd: no ad to show");
    }
}
