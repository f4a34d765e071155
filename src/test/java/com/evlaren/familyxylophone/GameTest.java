/*
 * Robolectric tests of the game screen, driven through Host. Touches go into the game view, and
 * Host.frame advances the looper one frame and draws the view into a bitmap. The checks read
 * pixels, the sound pool's shadow, the vibrator, the music stream and the shared statics in
 * CommonResources. Some tests call CommonResources helpers directly to pin down key lookup, the
 * text fade timeline, reload throttling and the bitmap sample size.
 */
package com.evlaren.familyxylophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import com.evlaren.babyxylophone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    /**
     * The ARGB colour expected at a touching finger's position.
     */
    private static final int STICK = 0xff8c5a28;

    private ActivityController<MainActivity> c;
    private MainActivity a;
    private int w, h;

    @Before
    public void start() {
        // CommonResources statics survive between tests in one sandbox, so they are cleared before
        // the activity starts.
        Host.reset();
        c = Host.startMain();
        a = c.get();
        // The view size after setup and 30 ms of looper time; the touch positions below are
        // fractions of it.
        w = a.binding.gameView.getWidth();
        h = a.binding.gameView.getHeight();
        Host.soundsLoaded();
    }

    /**
     * Relies on the key sounds being consecutive resources from x000, so key k is R.raw.x000 + k.
     */
    private boolean played(int key) {
        return shadowOf(CommonResources.soundPool).wasResourcePlayed(R.raw.x000 + key);
    }

    @Test
    public void touchesOnTheKeyboardPlayTheirKeysWithNotesGlowAndStick() {
        // On the default eight-key set, one finger goes near the bottom-left and a second is added
        // at 3.5w/8. That is 3.5 key widths, inside key 3, so keys 0 and 3 play and key 1 does
        // not.
        Host.touch(a, MotionEvent.ACTION_DOWN, 10, h - 10);
        Host.touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                10, h - 10, w * 3.5f / 8, h - 10);
        Bitmap frame = Host.frame(a);

        assertTrue(played(0));
        assertTrue(played(3));
        assertFalse(played(1));
        assertEquals(Color.RED, frame.getPixel(10, h / 2 - 8));
        assertEquals(STICK, frame.getPixel(10, h - 10));
        assertEquals(STICK, frame.getPixel((int) (w * 3.5f / 8), h - 10));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aHeldKeyPlaysOnceAndALiftedOneAgain() {
        Host.touch(a, MotionEvent.ACTION_DOWN, 10, h - 10);
        Host.frame(a);
        Host.frame(a);
        // Frames while the finger stays down must not replay the key; only a lift and a new press
        // count again.
        assertEquals(1, shadowOf(CommonResources.soundPool).getResourcePlaybacks(R.raw.x000).size());
        Host.touch(a, MotionEvent.ACTION_UP, 10, h - 10);
        Host.frame(a);
        Host.touch(a, MotionEvent.ACTION_DOWN, 10, h - 10);
        Host.frame(a);
        assertEquals(2, shadowOf(CommonResources.soundPool).getResourcePlaybacks(R.raw.x000).size());
    }

    @Test
    public void whichKeyATouchPresses() {
        // Each row below is x, y and the expected key on the three-key set, with keys w/3 wide and
        // -1 meaning none. A y of h/2 or less presses nothing, x at exactly w/3 falls into key 1,
        // and x past the right edge still gives key 2.
        a.findViewById(R.id.btnTeclas3).performClick();
        float keyWidth = w / 3f;
        float[][] touches = {{keyWidth - 1, h - 1, 0}, {keyWidth, h / 2f + 1, 1}, {0, h - 1, 0},
                {w + 50, h - 1, 2}, {w - 1, h / 2f - 1, -1}, {w / 2f, h / 2f, -1}};
        for (float[] t : touches) {
            // Pressed flags persist between lookups, so they are cleared before each one.
            CommonResources.clearPressedKeys();
            CommonResources.pressKeyAt(t[0], t[1]);
            for (int k = 0; k < 8; k++) assertEquals(k == t[2], CommonResources.keyPressed[k]);
        }
    }

    @Test
    public void theKeySetButtonsChooseTheNumberOfKeys() {
        Button three = a.findViewById(R.id.btnTeclas3);
        three.performClick();

        // Piano id 2 is the three-key set, and the lit filter moves to its button and off the
        // eight-key one.
        assertEquals(2, CommonResources.activePianoId);
        assertEquals(3, CommonResources.keys[2].keyCount);
        assertTrue(Host.lit(three));
        assertFalse(Host.lit(a.findViewById(R.id.btnTeclas8)));
        Bitmap frame = Host.frame(a);
        // The top-left pixel of t002 is taken as the last key's colour and checked near the
        // bottom-right corner and just past two thirds of the width, both inside the third key.
        int lastKeyColour = BitmapFactory.decodeResource(a.getResources(), R.drawable.t002).getPixel(0, 0);
        assertEquals(lastKeyColour, frame.getPixel(w - 2, h - 2));
        assertEquals(lastKeyColour, frame.getPixel(w * 2 / 3 + 2, h - 2));
    }

    @Test
    public void vibrationButtonsLightTheChoiceAndAPlayedKeyVibratesWhileOn() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Button on = a.binding.menu.btnVibrationOn, off = a.binding.menu.btnVibrationOff;
        off.performClick();
        Host.touch(a, MotionEvent.ACTION_DOWN, 10, h - 10);
        Host.frame(a);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(Host.lit(off));

        on.performClick();
        Host.touch(a, MotionEvent.ACTION_UP, 10, h - 10);
        Host.frame(a);
        Host.touch(a, MotionEvent.ACTION_DOWN, 10, h - 10);
        Host.frame(a);
        assertTrue(shadowOf(vibrator).isVibrating());
        // While vibration is on, a played key vibrates for 300 ms; the finger was lifted first so
        // that the press counts as new.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertTrue(Host.lit(on));
        assertFalse(Host.lit(off));
    }

    @Test
    public void vibrationAndKeySetAreSavedOnStopAndRestoredOnCreate() {
        a.binding.menu.btnVibrationOn.performClick();
        a.findViewById(R.id.btnTeclas5).performClick();
        // Stopping saves the choices, and the statics are then overwritten, so only a restore from
        // storage can bring back true and piano id 4.
        c.pause().stop();
        CommonResources.vibrationEnabled = false;
        CommonResources.activePianoId = 7;

        Host.startMain();
        assertTrue(CommonResources.vibrationEnabled);
        assertEquals(4, CommonResources.activePianoId);
    }

    @Test
    public void theStartSetsTwoThirdsVolumeAndTheVolumeKeysMoveIt() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The start volume is max / 1.5, rounded; for example, a max of 15 gives 10.
        int start = Math.round(max / 1.5f);
        assertEquals(start, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Each volume key moves the music stream one step and is consumed.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(start - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theIntroTextFadesInAndOut() {
        assertEquals(a.getString(R.string.txtBack1), CommonResources.currentText);
        List<Integer> alphas = new ArrayList<>();
        for (int i = 0; i < 170; i++) {
            Host.frame(a);
            alphas.add(CommonResources.textPaint.getAlpha());
        }
        // One sample per frame: the text starts invisible, passes 120 while fading in, is opaque
        // at frame 80, passes 20 while fading out and is gone by frame 169.
        assertEquals(0, (int) alphas.get(0));
        assertTrue(alphas.contains(120));
        assertEquals(255, (int) alphas.get(80));
        assertTrue(alphas.contains(20));
        assertEquals(0, (int) alphas.get(169));
    }

    @Test
    public void theTextAlphaTimeline() {
        // Each pair is a tick and its expected alpha. Negative ticks give 0, ticks 3 and 5 give
        // 120 and 200, ticks 6 to 140 are opaque, and the fade ends at 0 by tick 160.
        int[][] steps = {{-1, 0}, {0, 0}, {3, 120}, {5, 200}, {6, 255}, {140, 255}, {141, 240}, {152, 20}, {160, 0}};
        for (int[] s : steps) {
            CommonResources.updateTransparency(s[0]);
            assertEquals("tick " + s[0], s[1], CommonResources.textPaint.getAlpha());
        }
        // Tick 153 resets animationStep to 0, while 154 leaves it alone.
        CommonResources.animationStep = 1;
        CommonResources.updateTransparency(154);
        assertEquals(1, CommonResources.animationStep);
        CommonResources.updateTransparency(153);
        assertEquals(0, CommonResources.animationStep);
    }

    @Test
    public void aSoundIsReloadedAtMostOnceInFiveSeconds() {
        int id = CommonResources.soundIds[2];
        CommonResources.loadSound(2, a);
        assertEquals(id, CommonResources.soundIds[2]);
        // The first call, made at once, keeps the old id. Moving the last play back just over 5000
        // ms lets the reload run and yields a new id.
        CommonResources.keyLastPlay[2] -= 5001;
        CommonResources.loadSound(2, a);
        assertNotEquals(id, CommonResources.soundIds[2]);
    }

    /**
     * A shadow whose play returns 0, the value SoundPool uses for a failed play.
     */
    @Implements(SoundPool.class)
    public static class FailingSoundPool extends ShadowSoundPool {
        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            return 0;
        }
    }

    @Test
    @Config(shadows = FailingSoundPool.class)
    public void aFailedPlayMarksTheSoundUnloadedAndDrawsNoNote() {
        // The last play is moved past the five-second window, so the failed play can reload the
        // sound, which shows as a new id; key 0's note spot stays black.
        CommonResources.keyLastPlay[0] -= 5001;
        int id = CommonResources.soundIds[0];
        Host.touch(a, MotionEvent.ACTION_DOWN, 10, h - 10);
        Bitmap frame = Host.frame(a);

        assertFalse(CommonResources.keyLoaded[0]);
        assertNotEquals(id, CommonResources.soundIds[0]);
        assertEquals(Color.BLACK, frame.getPixel(10, h / 2 - 8));
    }

    @Test
    public void aNoteRisesFadesAndGoesInactive() {
        List<float[]> drawn = new ArrayList<>();
        // Records each drawBitmap call's top and alpha instead of drawing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(new float[] {top, paint.getAlpha()});
            }
        };
        NoteDrawable note = new NoteDrawable(1000);
        // Launched at y = 500, the note rises 10 px per draw from 500 minus half its size. Alpha
        // stays 255 for ten draws, then drops 10 per draw, so draw 35 is at 5 and after it the
        // note stops drawing.
        note.launch(100, 500, 0);
        for (int i = 0; i < 40; i++) note.draw(canvas);

        float top = 500 - CommonResources.noteHalfSize;
        assertEquals(top - 10, drawn.get(0)[0], 0.01);
        assertEquals(top - 100, drawn.get(9)[0], 0.01);
        assertEquals(255, drawn.get(9)[1], 0);
        assertEquals(245, drawn.get(10)[1], 0);
        assertEquals(35, drawn.size());
        assertEquals(5, drawn.get(34)[1], 0);

        drawn.clear();
        // Launched near the top, the note stops once it rises off the canvas, after (20 - half
        // size + size) / 10 draws, rounded.
        note.launch(100, 20, 0);
        for (int i = 0; i < 20; i++) note.draw(canvas);
        assertEquals(Math.round((20 - CommonResources.noteHalfSize + CommonResources.noteSize) / 10), drawn.size());
    }

    @Test
    public void theDecodeSampleSizeIsTheLargestPowerOfTwoAboveTheRequest() throws Exception {
        // The method is private, so reflection reaches it. For a 1024 by 1024 source, a request of
        // 270 gives 2 because 256 would be too small, 100 gives 8, and a width of 600 or more
        // gives 1.
        Method m = CommonResources.class.getDeclaredMethod("calculateSampleSize", BitmapFactory.Options.class, int.class, int.class);
        m.setAccessible(true);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 1024;
        o.outHeight = 1024;
        assertEquals(2, m.invoke(null, o, 270, 270));
        assertEquals(8, m.invoke(null, o, 100, 100));
        assertEquals(1, m.invoke(null, o, 600, 100));
        assertEquals(1, m.invoke(null, o, 2000, 2000));
    }
}
