// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: it contacts nothing.
package com.google.android.gms.ads;

/** Stand-in: an ad error. */
public class AdError {
}
