/*
 * Robolectric tests for the consent flow: the launcher entry point, what accepting stores in the
 * Settings preferences, asking again when the stored text differs, the two-part refusal screen,
 * the outbound links and the integrity screen. Each test builds its ConsentActivity through setup
 * and reads what it started next from its shadow.
 */
package com.evlaren.familyxylophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.evlaren.babyxylophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsentTest {

    /**
     * setup runs the activity up to the resumed state, so start-up decisions such as finishing at
     * once have already happened when this returns.
     */
    private static ConsentActivity consent() {
        return Robolectric.buildActivity(ConsentActivity.class).setup().get();
    }

    private static boolean shows(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Takes the next queued started intent, so each call consumes one, and gives null when nothing
     * was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theLauncherShowsTheConsentScreenWhileNoConsentIsStored() {
        // Resolving the manifest's launcher entry must land on the consent screen, and the running
        // application class must be MainApp.
        assertEquals(ConsentActivity.class.getName(), Host.launcher().getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);

        ConsentActivity a = consent();
        assertTrue(shows(a, R.id.consent_parte1));
        assertFalse(shows(a, R.id.consent_parte2));
        assertFalse(a.isFinishing());
        assertNull(next(a));
    }

    @Test
    public void acceptingStoresTheConsentAndOpensTheGameNowAndOnLaterStarts() {
        ConsentActivity a = consent();
        a.findViewById(R.id.consent_ok_OnClick).performClick();

        SharedPreferences s = Host.prefs("Settings");
        assertTrue(s.getBoolean("CONSENT_DONE", false));
        assertEquals(ConsentActivity.buildConsentText(a), s.getString("CONSENT_TEXT", ""));
        assertEquals(1, s.getLong("CONSENT_VERSION", 0));
        // The stored date must be two digits, slash, two digits, slash, four digits, a space, then
        // three colon-separated pairs of digits.
        assertTrue(s.getString("CONSENT_DATE", "").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());

        // A second activity, started with the consent already stored, forwards straight to
        // MainActivity and finishes without any click.
        ConsentActivity later = consent();
        assertEquals(MainActivity.class.getName(), next(later));
        assertTrue(later.isFinishing());
    }

    @Test
    public void aChangedConsentTextAsksAgain() {
        ConsentActivity first = consent();
        first.findViewById(R.id.consent_ok_OnClick).performClick();
        // Consumes the intent that the accept started before the next activity is checked.
        next(first);
        // Only the stored text is overwritten while CONSENT_DONE stays true, so it no longer
        // equals buildConsentText, and the next start must stay on the consent screen.
        Host.prefs("Settings").edit().putString("CONSENT_TEXT", "an older text").commit();

        ConsentActivity a = consent();
        assertNull(next(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void noneShowsPartTwoBackPartOneAndCloseFinishes() {
        ConsentActivity a = consent();
        // Refusing swaps the visible part, and back restores part one without finishing.
        a.findViewById(R.id.consentnone).performClick();
        assertTrue(shows(a, R.id.consent_parte2));
        assertFalse(shows(a, R.id.consent_parte1));

        a.findViewById(R.id.consent_back).performClick();
        assertTrue(shows(a, R.id.consent_parte1));
        assertFalse(shows(a, R.id.consent_parte2));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.consent_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theLinksOpenThePoliciesAndTheNoAdsVersion() {
        ConsentActivity a = consent();
        a.findViewById(R.id.consent_btn_policy_admob).performClick();
        assertEquals("https://policies.google.com/privacy", Host.nextUrl(a));
        a.findViewById(R.id.consent_btn_policy_self).performClick();
        assertEquals("http://developer.example/?page_id=103", Host.nextUrl(a));
        a.findViewById(R.id.consent_buy_no_ads).performClick();
        assertEquals("market://details?id=com.example.familyxylophonenoads", Host.nextUrl(a));

        // With activity checks on and only the web address resolvable, the market link cannot
        // start, so the same button must fall back to the web store page.
        Host.onlyOpens("https://play.google.com/store/apps/details?id=com.example.familyxylophonenoads");
        a.findViewById(R.id.consent_buy_no_ads).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.familyxylophonenoads", Host.nextUrl(a));
    }

    @Test
    public void theIntegrityScreenShowsItsTextsAndCloses() {
        // This screen is built on its own, outside the consent flow.
        IntegrityFailureActivity a = Robolectric.buildActivity(IntegrityFailureActivity.class).setup().get();
        assertEquals(a.getString(R.string.integrity1), ((TextView) a.findViewById(R.id.txtIntegrity1)).getText().toString());
        assertEquals(a.getString(R.string.integrity2), ((TextView) a.findViewById(R.id.txtIntegrity2)).getText().toString());
        a.findViewById(R.id.integrityClose).performClick();
        assertTrue(a.isFinishing());
    }
}
