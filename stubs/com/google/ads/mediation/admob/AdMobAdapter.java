// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: it contacts nothing.
package com.google.ads.mediation.admob;

/** Stand-in: the AdMob adapter class, a key for network extras. */
public class AdMobAdapter {
}
