/*
 * Loads and scales two images for each xylophone key, a plain one and a lit one, into parallel
 * arrays indexed by key. The constructor does all the work. Each key gets an equal share of the
 * screen width and half the screen height, both taken from CommonResources, and images are loaded
 * through CommonResources.loadScaledBitmap. Images are assigned only for indexes 0 to 7, each one
 * guarded by the key count. Any failure while loading closes the hosting MainActivity.
 */
package com.evlaren.familyxylophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.evlaren.babyxylophone.R;

class PianoBitmaps {
    /**
     * Parallel arrays: index i holds the plain and the lit image of key i. Both have length
     * keyCount.
     */
    Bitmap[] normalBitmaps, lightBitmaps;
    /**
     * Stays 0 when the constructor returns early because the view is null.
     */
    int keyCount = 0;
    /**
     * Width of one key in pixels, the same for every key.
     */
    float keyWidth;

    PianoBitmaps(View view, int numberOfKeys) {
        super();
        // With no view there is nothing to load against, so the arrays stay null and keyCount
        // stays 0.
        if ( view == null ) return;
        keyCount = numberOfKeys;

        try {
            normalBitmaps = new Bitmap[keyCount];
            lightBitmaps = new Bitmap[keyCount];
            // Float division makes the keys fill the width exactly; for example, 1080 pixels over
            // 8 keys gives 135.0 each. A count of 0 gives Infinity here, and the index-0 access
            // below then throws into the catch.
            keyWidth =   (float)CommonResources.screenWidth / keyCount;
            final float keyHeight = CommonResources.halfScreenHeight;

            // Each key follows the same pattern: recycle any image already in the slot, then load
            // the plain image and then the lit one.
            if (normalBitmaps[0] != null) {
                normalBitmaps[0].recycle();
                normalBitmaps[0] = null;
            }
            normalBitmaps[0] = CommonResources.loadScaledBitmap(R.drawable.t000, keyWidth, keyHeight, view);
            if (lightBitmaps[0] != null) {
                lightBitmaps[0].recycle();
                lightBitmaps[0] = null;
            }
            lightBitmaps[0] = CommonResources.loadScaledBitmap(R.drawable.t000_luz, keyWidth, keyHeight, view);

            // Each later key is loaded only when the count reaches it. With 3 keys, indexes 0 to 2
            // are filled and every block from index 3 on is skipped.
            if (keyCount > 1) {
                if (normalBitmaps[1] != null) {
                    normalBitmaps[1].recycle();
                    normalBitmaps[1] = null;
                }
                normalBitmaps[1] = CommonResources.loadScaledBitmap(R.drawable.t001, keyWidth, keyHeight, view);
                if (lightBitmaps[1] != null) {
                    lightBitmaps[1].recycle();
                    lightBitmaps[1] = null;
                }
                lightBitmaps[1] = CommonResources.loadScaledBitmap(R.drawable.t001_luz, keyWidth, keyHeight, view);
            }

            if (keyCount > 2) {
                if (normalBitmaps[2] != null) {
                    normalBitmaps[2].recycle();
                    normalBitmaps[2] = null;
                }
                normalBitmaps[2] = CommonResources.loadScaledBitmap(R.drawable.t002, keyWidth, keyHeight, view);
                if (lightBitmaps[2] != null) {
                    lightBitmaps[2].recycle();
                    lightBitmaps[2] = null;
                }
                lightBitmaps[2] = CommonResources.loadScaledBitmap(R.drawable.t002_luz, keyWidth, keyHeight, view);
            }

            if (keyCount > 3) {
                if (normalBitmaps[3] != null) {
                    normalBitmaps[3].recycle();
                    normalBitmaps[3] = null;
                }
                normalBitmaps[3] = CommonResources.loadScaledBitmap(R.drawable.t003, keyWidth, keyHeight, view);
                if (lightBitmaps[3] != null) {
                    lightBitmaps[3].recycle();
                    lightBitmaps[3] = null;
                }
                lightBitmaps[3] = CommonResources.loadScaledBitmap(R.drawable.t003_luz, keyWidth, keyHeight, view);
            }

            if (keyCount > 4) {
                if (normalBitmaps[4] != null) {
                    normalBitmaps[4].recycle();
                    normalBitmaps[4] = null;
                }
                normalBitmaps[4] = CommonResources.loadScaledBitmap(R.drawable.t004, keyWidth, keyHeight, view);
                if (lightBitmaps[4] != null) {
                    lightBitmaps[4].recycle();
                    lightBitmaps[4] = null;
                }
                lightBitmaps[4] = CommonResources.loadScaledBitmap(R.drawable.t004_luz, keyWidth, keyHeight, view);
            }

            if (keyCount > 5) {
                if (normalBitmaps[5] != null) {
                    normalBitmaps[5].recycle();
                    normalBitmaps[5] = null;
                }
                normalBitmaps[5] = CommonResources.loadScaledBitmap(R.drawable.t005, keyWidth, keyHeight, view);
                if (lightBitmaps[5] != null) {
                    lightBitmaps[5].recycle();
                    lightBitmaps[5] = null;
                }
                lightBitmaps[5] = CommonResources.loadScaledBitmap(R.drawable.t005_luz, keyWidth, keyHeight, view);
            }

            if (keyCount > 6) {
                if (normalBitmaps[6] != null) {
                    normalBitmaps[6].recycle();
                    normalBitmaps[6] = null;
                }
                normalBitmaps[6] = CommonResources.loadScaledBitmap(R.drawable.t006, keyWidth, keyHeight, view);
                if (lightBitmaps[6] != null) {
                    lightBitmaps[6].recycle();
                    lightBitmaps[6] = null;
                }
                lightBitmaps[6] = CommonResources.loadScaledBitmap(R.drawable.t006_luz, keyWidth, keyHeight, view);
            }

            // This is the last key with images assigned; with a count above 8, slots from index 8
            // on stay null.
            if (keyCount > 7) {
                if (normalBitmaps[7] != null) {
                    normalBitmaps[7].recycle();
                    normalBitmaps[7] = null;
                }
                normalBitmaps[7] = CommonResources.loadScaledBitmap(R.drawable.t007, keyWidth, keyHeight, view);
                if (lightBitmaps[7] != null) {
                    lightBitmaps[7].recycle();
                    lightBitmaps[7] = null;
                }
                lightBitmaps[7] = CommonResources.loadScaledBitmap(R.drawable.t007_luz, keyWidth, keyHeight, view);
            }

        } catch (Exception e) {
            // Logs only when the debug flag is false.
            if (!MainActivity.debug) Log.e("Piano", "Error al crear Piano[" + keyCount + "] : " + e.toString());
            // If the view's context is MainActivity, that activity is finished. From any other
            // context the object is left partly filled.
            Context context = view.getContext();
            if (context instanceof MainActivity) ((MainActivity)context).finish();
        }
    }
}
