/*
 * Robolectric tests for the rating panel, whose state lives in rating_prefs: an open count that
 * decides when the panel appears, a flag set once rated, and a later value. Each test seeds the
 * count, starts MainActivity, then taps the bar or the later button and checks the panel, the
 * stored values and any store page started.
 */
package com.evlaren.familyxylophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.evlaren.babyxylophone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingTest {
    private SharedPreferences prefs;

    @Before
    public void start() {
        Host.reset();
        prefs = Host.prefs("rating_prefs");
    }

    private MainActivity open(int timesBefore) {
        // The start reads this seeded count; starting with 4 or 9 shows the panel, so it appears
        // on every fifth opening.
        prefs.edit().putInt("vecesAbierto", timesBefore).commit();
        return Host.startMain().get();
    }

    private boolean shown(MainActivity a) {
        return a.binding.ratingLayout.ratingPanel.getVisibility() == View.VISIBLE;
    }

    private void tap(MainActivity a, float fraction) {
        RatingBar bar = a.binding.ratingLayout.ratingBar;
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction;
        // A down and an up at the same x, 5 px from the top, set the rating from the horizontal
        // fraction of the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void everyFifthOpeningShowsThePanelUntilRated() {
        assertFalse(shown(open(0)));
        assertTrue(shown(open(4)));
        assertFalse(shown(open(5)));
        assertTrue(shown(open(9)));
        // Each start adds one to the count, 9 becoming 10, but once the panel is rated the count
        // stays at 14.
        assertEquals(10, prefs.getInt("vecesAbierto", 0));
        prefs.edit().putBoolean("votado", true).commit();
        assertFalse(shown(open(14)));
        assertEquals(14, prefs.getInt("vecesAbierto", 0));
    }

    @Test
    public void aLowRatingHidesThePanelForGood() {
        MainActivity a = open(4);
        assertTrue(a.binding.ratingLayout.ratingBar.getWidth() > 0);
        tap(a, 0.5f);
        // Half the width gives 3 stars; the panel stays up until 1000 ms pass, then hides, stores
        // the rated flag and opens nothing.
        assertEquals(3, a.binding.ratingLayout.ratingBar.getRating(), 0);
        assertTrue(shown(a));
        Host.idle(1000);

        assertFalse(shown(a));
        assertTrue(prefs.getBoolean("votado", false));
        assertEquals(null, Host.nextUrl(a));
    }

    @Test
    public void aHighRatingOpensTheStorePage() {
        MainActivity a = open(4);
        tap(a, 0.7f);
        // 0.7 of the width gives 4 stars, and after the delay the store page opens.
        assertEquals(4, a.binding.ratingLayout.ratingBar.getRating(), 0);
        Host.idle(1000);

        assertFalse(shown(a));
        assertTrue(prefs.getBoolean("votado", false));
        assertEquals("market://details?id=com.evlaren.babyxylophone", Host.nextUrl(a));
    }

    @Test
    public void theBarsXGivesOneToFiveStars() {
        MainActivity a = open(4);
        // Each fifth of the width adds a star: below 0.2 gives 1, 0.2 gives 2, and x at or past
        // the end gives 5.
        float[][] taps = {{-0.01f, 1}, {0, 1}, {0.19f, 1}, {0.2f, 2}, {0.99f, 5}, {1f, 5}};
        for (float[] t : taps) {
            tap(a, t[0]);
            assertEquals("x " + t[0], t[1], a.binding.ratingLayout.ratingBar.getRating(), 0);
        }
    }

    @Test
    public void laterHidesThePanelUntilTheNextFifthOpening() {
        MainActivity a = open(4);
        a.findViewById(R.id.laterButton).performClick();
        assertFalse(shown(a));
        assertFalse(prefs.getBoolean("votado", false));
        // Later stores 3 under tarde without setting the rated flag, so the next fifth opening
        // shows the panel again.
        assertEquals(3, prefs.getInt("tarde", 0));
        assertTrue(shown(open(9)));
    }
}
