// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: it contacts nothing.
package com.google.android.gms.ads;

/** Stand-in: told by a banner when its ad has loaded. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
