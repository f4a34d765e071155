/*
 * Runs one launch with only Host.launcher shared with the other tests, and leaves a rendered
 * picture and a printed line as its result.
 */
package com.evlaren.familyxylophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part. Resolves the launcher activity from the manifest, starts it
 * under the application class, runs the main looper, follows an activity that it starts in turn,
 * and saves the window showing as target/start.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity activity = start(Host.launcher());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A start is followed only when it both queued another activity and finished itself, so
        // there is at most one hop.
        if (next != null && activity.isFinishing()) activity = start(next);

        // Setup has laid out the decor view, so its size sets the bitmap's size.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getSimpleName() + " started; showing "
                + activity.getClass().getSimpleName() + "; window saved as " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, so the intent must be explicit.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Drains all due looper work, so anything posted during start, including a next activity
        // start, has run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
