/*
 * Draws the xylophone and turns touches into pressed keys, keeping all game state in static fields
 * of CommonResources. onTouchEvent maintains a map from pointer id to the latest touch position.
 * onDraw runs after invalidate calls from the activity's frame loop and from touches; it rebuilds
 * the pressed keys from those positions and lets CommonResources play them. It then draws the note
 * drawables, the keyboard, the label and glowing markers under each finger. onSizeChanged records
 * the view size and reinitializes CommonResources, nothing is drawn until a non-zero width is
 * known, and an exception while drawing finishes the hosting MainActivity.
 */
package com.evlaren.familyxylophone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View {

    /**
     * Zero until onSizeChanged runs, and onDraw returns early while width is zero.
     */
    int width = 0;
    int height = 0;

    /**
     * Only read in this class. While it is true, the keyboard is skipped and drawPointers adds a
     * marker at a fixed point.
     */
    boolean paused = false;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // *************************************
    // *** DIBUJAR Y HACER CLICK EN LAS TECLAS

    private void updateTouchPoints() {
        // Pressed keys are recomputed from scratch each frame: all are cleared, then each active
        // touch presses whatever key lies under it. A lifted finger therefore stops pressing its
        // key on the next frame.
        CommonResources.clearPressedKeys();
        int size = CommonResources.touchPoints.size();
        for (int i = 0; i < size; i++) {
            PointF point = CommonResources.touchPoints.valueAt(i);
            CommonResources.pressKeyAt(point.x, point.y);
        }
    }

    private void drawObjects(Canvas c) {
        if (c == null) {
            return;
        }

        // Draws the ten note drawables in index order. An exception on one index finishes the
        // hosting MainActivity, but the loop still tries the remaining indexes.
        for (int i = 0; i < 10; i++) {
            try {
                //Realizar el dibujado
                CommonResources.noteDrawables[i].draw(c);
            } catch (Exception e) {
                //Capturar el error!
                if( !MainActivity.debug ) Log.e("GameView", "Fallo al intentar mostrar dibu #"+i+":" + e.toString());
                Context context = getContext();
                if( context instanceof MainActivity )
                    ((MainActivity) context).finish();
            }
        }
    }

    private void drawEntities(Canvas c) {
        drawObjects(c);
    }



    private void drawKeyboard(Canvas c) {
        if(paused) return;

        // Nothing is drawn while the keys entry for activePianoId is null.
        if(CommonResources.keys[CommonResources.activePianoId]==null) {
            return;
        }

        // Keys sit side by side starting at halfScreenHeight, with key i drawn at x = i *
        // keyWidth. For example, with keyWidth 120 the fourth key (i = 3) starts at x = 360. A
        // pressed key uses its lit bitmap instead of the normal one.
        for(int i=0;i< CommonResources.keys[CommonResources.activePianoId].keyCount;i++) {
            float x = i* CommonResources.keys[CommonResources.activePianoId].keyWidth;
            c.drawBitmap(CommonResources.keyPressed[i] ? CommonResources.keys[CommonResources.activePianoId].lightBitmaps[i]
                                                          : CommonResources.keys[CommonResources.activePianoId].normalBitmaps[i], x, CommonResources.halfScreenHeight, CommonResources.basePaint);
        }

    }

    private void initTouchState() {
        //Procedimiento de inicialización para poder interactuar con el usuario
        CommonResources.touchPoints = new SparseArray<>();

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void init() {
        initTouchState();
    }

    // ******************************
    // *** PUNTEROS DE TOQUE Y TEXTOS

    public void drawLabel(Canvas c) {
        if(CommonResources.textPaint!=null) {
            // x is the screen's horizontal middle and y is two fifths of the screen height, e.g. y
            // = 320 on an 800-pixel-high screen.
            float textX = CommonResources.screenWidth/2.0f;
            float textY = CommonResources.screenHeight/5.0f*2;
            c.drawText(CommonResources.currentText, textX, textY, CommonResources.textPaint);
        }


        //En cada frame:
        CommonResources.textOffset++;
        // textOffset grows by one per drawn frame and drives the label's transparency, so the fade
        // speed follows the frame rate.
        CommonResources.updateTransparency(CommonResources.textOffset);
    }

    public void drawPointers(Canvas c) {

        if( paused ) {
            float glowRadius = CommonResources.keyRadius;
            float smallGlowRadius = CommonResources.smallRadius;
            float stickHalfWidth = CommonResources.stickHalfWidth;
            // While paused, the three marker bitmaps are drawn around the fixed point (200, 200).
            c.drawBitmap(CommonResources.glowBitmap, 200-glowRadius, 200-glowRadius, CommonResources.shadowPaint);
            c.drawBitmap(CommonResources.smallGlowBitmap, 200-smallGlowRadius, 200-smallGlowRadius, CommonResources.basePaint);
            c.drawBitmap(CommonResources.stickBitmap, 200-stickHalfWidth, 200-stickHalfWidth, CommonResources.basePaint);
        }

        //dibujar los punteros TACTILES
        int size = CommonResources.touchPoints.size();
        for (int i = 0; i < size; i++) {
            PointF point = CommonResources.touchPoints.valueAt(i);

            float x = point.x;
            float y = point.y;

            // Markers are drawn only for touches below halfScreenHeight. Each bitmap is shifted
            // left and up by its radius or half-width so it is centred on the finger.
            if(y>CommonResources.halfScreenHeight) {
                float glowRadius = CommonResources.keyRadius;
                float smallGlowRadius = CommonResources.smallRadius;
                float stickHalfWidth = CommonResources.stickHalfWidth;

                c.drawBitmap(CommonResources.glowBitmap, x - glowRadius, y - glowRadius, CommonResources.shadowPaint);
                c.drawBitmap(CommonResources.smallGlowBitmap, x - smallGlowRadius, y - smallGlowRadius, CommonResources.basePaint);
                c.drawBitmap(CommonResources.stickBitmap, x - stickHalfWidth, y - stickHalfWidth, CommonResources.basePaint);
            }

        }

    }


    // *****************************************
    // *** DIBUJAR EL JUEGO ***

    @Override
    public void onDraw(Canvas canvas) {

        boolean isInEditMode = this.isInEditMode();

        if (canvas == null) {
            return;
        }

        try {
            // Before the first onSizeChanged the size is unknown, so nothing is drawn.
            if (width == 0) {
                return;
            }

            // In the layout editor CommonResources is reinitialized on every draw.
            if (!CommonResources.initialized || isInEditMode) {
                CommonResources.init(this.getRootView(), width, height, isInEditMode);
            }

            //Limpiar de fondo
            canvas.drawColor(Color.BLACK);

            // savePressedKeys runs before the pressed keys are cleared and rebuilt, and
            // playPressedKeys runs after them. While the menu animation runs, the keys are only
            // cleared, so no touch presses a key.
            if (CommonResources.initialized) {
                // (1) InputController
                //================================================================================================================

                //guardar la situación de qué teclas se pulsaron al inicio del siguiente frame
                CommonResources.savePressedKeys();

                //ha de ir antes de playPressedKeys()
                if (!CommonResources.animating)
                    updateTouchPoints();
                else
                    CommonResources.clearPressedKeys();

                CommonResources.playPressedKeys(MainApp.getInstance());

                //================================================================================================================

                //entidades
                drawEntities(canvas);

                //teclado
                drawKeyboard(canvas);

                // The label and the finger markers are hidden while the menu animation runs.
                if (!CommonResources.animating) {

                    drawLabel(canvas);

                    drawPointers(canvas);
                }

            }

        }
        catch (Exception e) {
            Log.e("GameView", "ERROR EN onDrawPublic()=" + e.toString() + "\n");

            // Any drawing error ends the game by finishing the MainActivity that hosts this view.
            Context context = getRootView().getContext();
            if( context instanceof MainActivity )
                ((MainActivity) context).finish();
        }

    }

    /**
     * @param w width of the view
     * @param h height of the view
     * @param oldw the old width of view
     * @param oldh the old height of view
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        boolean isInEditMode = this.isInEditMode();
        super.onSizeChanged(w, h, oldw, oldh);

        // Reads the laid-out size and rebuilds CommonResources for it on every size change, such
        // as a rotation.
        width = getWidth();
        height = getHeight();

        if( !MainActivity.debug ) Log.e("GameView", "GameView.onSizeChanged COMPLETADO OK ; SIZE=" + width + "," + height);

        CommonResources.init(getRootView(), width, height, isInEditMode);
    }

    /** MULTI-TOUCH SYSTEM */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // get pointer index from the event object
        int pointerIndex = event.getActionIndex();

        // get pointer ID
        int pointerId = event.getPointerId(pointerIndex);

        // get masked (not specific to a pointer) action
        int maskedAction = event.getActionMasked();

        // Pointer ids stay stable for a finger across events while indexes can change, so
        // touchPoints is keyed by id. A new finger adds an entry, a moving finger updates its
        // entry in place, and ACTION_POINTER_UP removes only the lifted finger.
        switch (maskedAction) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                PointF f = new PointF();
                f.x = event.getX(pointerIndex);
                f.y = event.getY(pointerIndex);
                CommonResources.touchPoints.put(pointerId, f);
                break;
            }
            // ACTION_UP and ACTION_CANCEL end the whole gesture, so every point is dropped.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                CommonResources.touchPoints.clear();
                break;
            }
            case MotionEvent.ACTION_MOVE: { // a pointer was moved

                int size = event.getPointerCount();
                for (int i = 0; i < size; i++) {
                    int pid = event.getPointerId(i);
                    PointF point = CommonResources.touchPoints.get(pid);
                    // Moves for ids with no entry are ignored, for example fingers that went down
                    // before touchPoints was replaced on resume.
                    if (point != null) {
                        point.x = event.getX(i);
                        point.y = event.getY(i);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                CommonResources.touchPoints.remove(pointerId);
                break;
            }
        }

        // Invalidate the canvas to show the new redraw positions (important)
        invalidate();

        // Returning true consumes every event, which keeps the view receiving the rest of the
        // gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


}
