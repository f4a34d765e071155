/*
 * Runs the app's ads through the Mobile Ads SDK: a banner held in MainActivity's layout, and one
 * interstitial cached in a static field. configureRequest sets child-directed, G-rated settings
 * globally, and every request built here also adds non-personalized, G-rated extras.
 * loadInterstitial fills the cache, showInterstitial uses it, and the full-screen callbacks clear
 * it so the next load can run; after a dismissal a new load starts at once. The banner helpers
 * pass lifecycle calls through to the AdView.
 */
package com.evlaren.familyxylophone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evlaren.babyxylophone.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

class AdManager {
    /**
     * The single cached interstitial, or null when none is ready. Null is what lets
     * loadInterstitial start a load and makes showInterstitial do nothing. Being static, it is
     * shared across activities.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Builds a new request on each call. The extras bundle is keyed to the AdMob adapter, so these
     * settings go with every banner and interstitial request made here.
     */
    private static AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1"); // Solicitud sin anuncios personalizados
        // Repeats the G ceiling on each request, on top of the global setting made in
        // configureRequest.
        extras.putString("max_ad_content_rating", "G");
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    // ========================================================================
    /// configureRequest()
    /// Configuración global: público infantil, clasificación "G" y dispositivos de prueba
    // ========================================================================
    static void configureRequest(Activity act, View adView) {
        // These settings reach MobileAds.setRequestConfiguration, which applies them to requests
        // made after it. Call this before startAdvertising or loadInterstitial. In the two tag
        // calls, 1 is the SDK's "true" value for child-directed treatment and for under age of
        // consent.
        RequestConfiguration.Builder requestForChild = new RequestConfiguration.Builder();
        requestForChild.setTagForChildDirectedTreatment(1);
        requestForChild.setMaxAdContentRating("G");
        requestForChild.setTagForUnderAgeOfConsent(1);

        // Devices with these IDs receive test ads instead of live ones.
        List<String> testDevices = new ArrayList<>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices.add("445446716733A90229F2D3FE0045F655");
        testDevices.add("66D1049DF03D615DBEB671CB78096D15");
        testDevices.add("733D4A962F5E52450623CD982D75D07F");
        testDevices.add("D8B5B488ADA9D25BF55ECED2E9027F9F");
        testDevices.add("E10BC9FD266400801563FCE0FBE823FF");

        requestForChild.setTestDeviceIds(testDevices);
        RequestConfiguration configuration = requestForChild.build();
        MobileAds.setRequestConfiguration(configuration);
    }


    // ========================================================================
    /// loadInterstitial()
    // ========================================================================
    static void loadInterstitial() {
        // An ad is already ready, so no new load starts; the cache holds at most one ad.
        if (interstitialAd != null) return;

        AdRequest adRequest = buildAdRequest();
        Context mainApp = MainApp.getInstance();
        // The ad unit ID comes from a string resource, and the load runs against the
        // application-wide instance rather than an activity.
        InterstitialAd.load(mainApp, mainApp.getString(R.string.ID_PUBLI_INT), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError interstitialAdLoadAdError) {
                // There is no retry here; the next call to loadInterstitial tries again.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // Each callback below clears the cache, so the same ad object is not shown a
                // second time.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd = null;
                        // Only dismissal triggers an immediate reload, so an ad is ready for the
                        // next showInterstitial call.
                        loadInterstitial();  //Preparo otro anuncio para la siguiente vez
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Failing to show clears the ad without reloading; a later
                        // loadInterstitial call must refill the cache.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // The cache is cleared as soon as the ad appears; the reload waits for the
                        // dismissal callback.
                        interstitialAd = null;
                    }

                });
            }
        });
    }


    // ========================================================================
    /* showInterstitial()
     */
    // ========================================================================
    static void showInterstitial(MainActivity mainActivity) {
        // Does nothing when no ad has loaded yet or the last one was already used.
        if (interstitialAd == null) return;

        try {
            interstitialAd.show(mainActivity);  // Punto donde se muestra el intersticial
        } catch (Exception e) {
            // If show throws, the failure is only logged and the cached ad stays in place.
            Log.w("Publi", "warning intersticial:" + e.toString());
        }
    }

    // ========================================================================
    /// destroyBanner()
    // ========================================================================
    static void destroyBanner(View adView) {
        // The cast sits inside the try, so a view that is not an AdView is logged rather than
        // thrown. Null is skipped.
        if (adView != null) try {
            ((AdView) adView).destroy();
        } catch (Exception e) {
            Log.w("Publi", "Publi onDestroy error");
        }
    }

    // ========================================================================
    /// pauseBanner()
    // ========================================================================
    static void pauseBanner(View adView) {
        // Unlike destroyBanner, this has no try: a non-AdView view throws ClassCastException to
        // the caller. Null is ignored.
        if (adView != null) ((AdView) adView).pause();
    }

    // ========================================================================
    /// resumeBanner()
    // ========================================================================
    static void resumeBanner(View adView) {
        if (adView != null) ((AdView) adView).resume();
    }

    // ========================================================================
    /**
     * startAdvertising()
     */
    // ========================================================================
    static void startAdvertising(Activity act) {
        // These log lines print only when the debug flag is false.
        if (!MainActivity.debug) Log.e("Publi", "startAdvertising()");

        // The banner view lives in MainActivity's binding, so any other activity gets no banner
        // and the method returns silently.
        if (!(act instanceof MainActivity)) return;
        BaseAdView adView = ((MainActivity) act).binding.adView;

        if (!MainActivity.debug) Log.e("Publi", "adView OK. Start!");

        AdRequest adRequest = buildAdRequest();
        // The listener only logs a successful load; load failures are not handled here.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!MainActivity.debug) Log.e("Publi", "BANNER READY");
            }
        });

        // Any exception from loadAd is logged and ignored, and the banner stays empty.
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.w("Publi", "Unable to load banner in this mobile...");
        }
    }


}
