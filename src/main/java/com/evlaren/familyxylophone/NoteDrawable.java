/*
 * Animates one floating music note. launch centres a tinted, randomly chosen note bitmap on a
 * point, and each draw call moves it up and fades it until it switches itself off. Its size,
 * colours and bitmaps come from CommonResources, so that class must be set up before notes are
 * launched or drawn.
 */
package com.evlaren.familyxylophone;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.Log;

class NoteDrawable {
    private float x=0, y=0, frames=0;
    private boolean active = false;
    private int noteIndex=0;
    private Paint notePaint = null;
    private int alpha = 255;
    private final float speed;

    // ---------------- CONSTRUCTOR ----------------
    NoteDrawable(float screenHeight) {
        // The note rises a hundredth of the screen height per draw call, e.g. 2000 px gives 20 px.
        this.speed = screenHeight / 100.0f;
        if(!MainActivity.debug)Log.e("DibuNota","velocidad nota="+this.speed);
    }

    // ---------------- INICIA LA NOTA CON ARGUMENTOS ----------------

    private void start(float x, float y, int color, int noteIndex) {
        this.frames=0;
        // Offsetting by half the note size centres the bitmap on the given point.
        this.x = x - CommonResources.noteHalfSize;
        this.y = y - CommonResources.noteHalfSize;
        this.noteIndex = noteIndex;
        notePaint = new Paint();

        LightingColorFilter lightingFilter = new LightingColorFilter(CommonResources.noteColors[color], 0x00000000);
        notePaint.setColorFilter(lightingFilter);

        this.alpha = 255;
        notePaint.setAlpha(255);
        active = true;
    }

    // ---------------- DIBUJAR LA NOTA ----------------

    void draw(Canvas canvas) {
        if (canvas == null) return;
        if (!active) return;

        // Velocidad animación
        frames++;
        y -= speed;

        // Fuera pantalla
        if (y < 0f - CommonResources.noteSize) {
            y = 0f - CommonResources.noteSize;
            active = false;
            return;
        }
        // Aplica efecto de transparencia tras llevar 10 frames
        if (frames > 10) {
            // From frame 11 alpha drops by 10 per frame, starting from 255: frame 11 gives 245,
            // and frame 36 gives -5, which switches the note off before it is drawn.
            alpha -= 10;

            if (alpha <= 0) {
                active = false;
                return;
            }
            notePaint.setAlpha(alpha);
        }

        // Dibuja la nota
        try {
            canvas.drawBitmap(CommonResources.noteBitmaps[noteIndex], x, y, notePaint);
        } catch (Exception e) {
            if(!MainActivity.debug)Log.e("DibuNota","ERROR al intentar pintar DibuNota #"+noteIndex+":"+e.toString());
        }
    }

    // ---------------- LANZA LA NOTA CON UNA IMAGEN ELEGIDA ALEATORIAMENTE ----------------
    void launch(float x, float y, int color) {
        // randomInRange(0, 4) yields 0 to 4, one index per entry of noteBitmaps.
        int noteIndex = CommonResources.randomInRange(0, 4);
        start(x, y, color, noteIndex);
    }

}
