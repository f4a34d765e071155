// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: it contacts nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in: the banner view that layouts declare. */
public class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
