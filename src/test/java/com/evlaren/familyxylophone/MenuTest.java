/*
 * Robolectric tests for the in-game menu on a fresh MainActivity. They cover the back key's
 * two-step opening and timed closing, the exit, other-apps, share and purchase buttons, and the ad
 * request configuration and logged ad events. Visibility is read from the menu binding's
 * container, and ad activity from captured log lines.
 */
package com.evlaren.familyxylophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evlaren.babyxylophone.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    private MainActivity a;

    @Before
    public void start() {
        Host.reset();
        a = Host.startMain().get();
    }

    /**
     * Calls onKeyDown directly, and the result tells whether the app consumed the key.
     */
    private boolean backKey() {
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private int menu() {
        return a.binding.menu.menuContainer.getVisibility();
    }

    /**
     * Counts the captured log lines under a tag that begin with the given text.
     */
    private long logs(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    @Test
    public void theBackKeyShowsTheTextThenOpensTheMenuWhichCloses5sLater() {
        assertEquals(View.GONE, menu());
        // The first back press only swaps the on-screen text, and the second opens the menu.
        assertTrue(backKey());
        assertEquals(a.getString(R.string.txtBack2), CommonResources.currentText);
        assertEquals(View.GONE, menu());

        backKey();
        assertEquals(View.VISIBLE, menu());
        assertFalse(a.isFinishing());

        // With lastSoundTime moved back 4000 ms, back keeps the menu open; 1001 ms more, 5001 in
        // all, closes it.
        CommonResources.lastSoundTime -= 4000;
        backKey();
        assertEquals(View.VISIBLE, menu());
        CommonResources.lastSoundTime -= 1001;
        backKey();
        assertEquals(View.GONE, menu());

        // After closing, back again only shows the text, the next press opens the menu, and the
        // menu's own back button closes it.
        backKey();
        assertEquals(View.GONE, menu());
        backKey();
        a.findViewById(R.id.btnBack).performClick();
        assertEquals(View.GONE, menu());
    }

    @Test
    public void exitFinishes() {
        a.findViewById(R.id.btnExitApp).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void otherAppsOpensTheDeveloperPageFallingBackInTurn() {
        a.findViewById(R.id.btnGetOther).performClick();
        // The market search link is tried first; when only the web developer page resolves, that
        // page opens and nothing further is queued.
        assertEquals("market://search?q=pub:ExampleDeveloper", Host.nextUrl(a));

        Host.onlyOpens("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
        a.findViewById(R.id.btnGetOther).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", Host.nextUrl(a));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareOpensAChooserWithTheAppsAddress() {
        a.findViewById(R.id.btnShareApp).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text ends with the package id, so the address follows the running package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.evlaren.babyxylophone"));
    }

    @Test
    public void purchaseRetractsConsentAndReopensTheConsentScreen() {
        // Consent is stored first so the purchase has one to retract.
        ConsentActivity.saveConsent(a, false);
        a.findViewById(R.id.btnPurchase).performClick();

        assertFalse(Host.prefs("Settings").getBoolean("CONSENT_DONE", true));
        assertEquals(ConsentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(ConsentActivity.shouldShowConsent(a));
    }

    @Test
    public void adsAreChildDirectedAndBannerAndInterstitialRunThroughTheStandIn() {
        RequestConfiguration config = MobileAds.getRequestConfiguration();
        // Ads must be requested as child-directed and under the age of consent, with a maximum
        // content rating of G.
        assertEquals(1, config.getTagForChildDirectedTreatment());
        assertEquals(1, config.getTagForUnderAgeOfConsent());
        assertEquals("G", config.getMaxAdContentRating());
        assertEquals(1, logs("Publi", "BANNER READY"));

        // Two back presses open the menu, which must show one interstitial and start exactly one
        // new load.
        long loads = logs("AdsStandIn", "interstitial load");
        backKey();
        backKey();
        Host.idle(10);
        assertEquals(1, logs("AdsStandIn", "interstitial show"));
        assertEquals(loads + 1, logs("AdsStandIn", "interstitial load"));
    }
}
