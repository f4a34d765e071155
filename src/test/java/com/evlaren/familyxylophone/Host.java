/*
 * Drives the app from outside for the tests. It starts MainActivity and advances the main looper,
 * feeds multi-finger touches to the game view, renders frames and views into bitmaps, reads
 * preferences and started addresses, and limits which addresses can open. Frame and touch go
 * through the activity's binding, so startMain must have run first.
 */
package com.evlaren.familyxylophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evlaren.babyxylophone.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Test helper: plays the host's part (display frames, fingers, sound loads, other apps). */
class Host {

    /** The app's statics outlive a test in the same sandbox, as they would a relaunch. */
    static void reset() {
        CommonResources.initialized = false;
        CommonResources.animating = false;
        CommonResources.animationStep = 0;
        CommonResources.audioManager = null;
    }

    /** The manifest's MAIN/LAUNCHER activity, as the launcher resolves it. */
    static Intent launcher() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match, so it expects a single launcher activity; an empty result throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        return launch.setClassName(app, info.activityInfo.name);
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // 30 ms of looper time lets work posted during start-up run before the caller reads view
        // sizes or statics.
        idle(30);
        return c;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Reports every key sound loaded, as the device would. */
    static void soundsLoaded() {
        for (int i = 0; i < 8; i++) shadowOf(CommonResources.soundPool).notifyResourceLoaded(R.raw.x000 + i, true);
    }

    /** One display frame: the frame loop runs, then the game view is drawn. */
    static Bitmap frame(MainActivity a) {
        // 25 ms of looper time counts as one frame of the game loop before the view is drawn.
        idle(25);
        GameView g = a.binding.gameView;
        Bitmap b = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
        g.draw(new Canvas(b));
        return b;
    }

    /** A touch event whose fingers have ids 0, 1, ... at the given x, y pairs. */
    static void touch(MainActivity a, int action, float... xy) {
        // n is half the length rounded down, so an odd trailing coordinate is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The down time and event time are both now; the action may carry a pointer index in its
        // upper bits, as with ACTION_POINTER_DOWN.
        a.binding.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Whether the view shows the menu's lighting filter (blue multiplied by 0, plus 0x32). */
    static boolean lit(View v) {
        // Measures and lays out at a fixed 200 by 60 so the view can be drawn off-screen, then
        // samples the pixel at (20, 30).
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 60);
        Bitmap b = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return Color.blue(b.getPixel(20, 30)) == 0x32;
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String nextUrl(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started or when the started intent has no data, such as a chooser.
        return i == null || i.getData() == null ? null : i.getData().toString();
    }

    /** Only the given address has an app to open it; any other start fails. */
    static void onlyOpens(String url) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that resolves to nothing throws, which sends
        // the app down its fallback path.
        shadowOf(app).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        // A browser component is registered, and only a VIEW intent for exactly this address maps
        // to it.
        info.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("browser", "Browser"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)), info);
    }
}
