package com.evlaren.familyxylophone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evlaren.babyxylophone.R;

import java.util.Random;

/**
 * Static state shared by the xylophone screen: eight keys indexed 0..7, ten reusable rising notes
 * and the fading intro text.
 */
class CommonResources {
    // ---------------- RECURSOS COMUNES: PIANO ----------------
    static int activePianoId = 7;
    static boolean[] keyLoaded = new boolean[8];
    static long[] keyLastPlay = new long[8];
    static int[] soundIds = new int[8];
    static int screenWidth, screenHeight; // Tamaño pantalla
    static boolean[] keyPressed = new boolean[8];
    private static final boolean[] keyPressedPrev = new boolean[8];
    private static final float[] keyTouchX = new float[8];
    static PianoBitmaps[] keys = new PianoBitmaps[8];
    /**
     * Ten note slots reused in turn by addNote.
     */
    static NoteDrawable[] noteDrawables = new NoteDrawable[10];
    static Bitmap[] noteBitmaps = new Bitmap[5];
    private static int nextNoteSlot;
    static float keyRadius;
    static float noteSize;
    static float noteHalfSize;
    static float smallRadius;
    static Bitmap glowBitmap, smallGlowBitmap;
    static boolean vibrationEnabled = false;
    static Paint basePaint, shadowPaint;
    static ColorFilter lightingFilter = null;
    static float halfScreenHeight;
    static Bitmap stickBitmap = null;
    static float stickHalfWidth = 0;

    static int[] noteColors = {
            Color.RED,
            Color.MAGENTA,
            Color.YELLOW,
            Color.rgb(88, 255, 5),
            Color.rgb(4, 180, 4),
            Color.rgb(173, 225, 229),
            Color.rgb(1, 169, 219),
            Color.rgb(20,20, 255)
    };

    // ---------------- SONIDO ----------------
    static AudioManager audioManager;
    static SoundPool soundPool;

    // ---------------- VARIABLES GENERALES ----------------
    static boolean animating;
    static SparseArray<PointF> touchPoints;
    static long startTime;
    static long lastTime;
    static long lastSoundTime;
    static int animationStep;
    static boolean initialized;

    // ---------------- RECURSOS COMUNES: TEXTOS ----------------
    static Paint textPaint;
    static String currentText = "";
    private static String textLine1 = "";
    static String textLine2 = "";
    private static int textAlpha;
    static int textOffset;


    /**
     * Must use the same file and keys as saveSettings. Missing values fall back to vibration off
     * and piano 7.
     */
    static void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("EvlaRen_FamilyXylophone", Context.MODE_PRIVATE);
        vibrationEnabled = prefs.getBoolean("vibrationEnabled", false);
        activePianoId = prefs.getInt("idPianoActivo", 7);
    }

    static void initKey(int sound, View view) {
        // Creates the key bitmaps only when absent; init nulls them first so they are rebuilt at
        // the new screen size.
        if (keys[sound] == null) keys[sound] = new PianoBitmaps(view, sound + 1);
    }

    private static int getColor(Context context, int id){
        return ContextCompat.getColor(context, id);
    }

    /**
     * A null input passes through as null, for example when decoding failed.
     */
    private static Bitmap scaleBitmap(Bitmap original, float newWidth, float newHeight){
        if(original==null)return null;
        int width = original.getWidth();
        int height = original.getHeight();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, false);
    }

    /**
     * Returns early, leaving all previous state and initialized unchanged, for the preload call, a
     * null context or a zero dimension.
     */
    static void init(View view, int screenX, int screenY, boolean isPre) {
        // Ignora la llamada de precarga
        if(isPre)return;

        //-----------------------------INICIO TRY ------------------------------------------------
        try {
            // Cargo el contexto partiendo de la View
            Context ctx = view.getContext();
            if (ctx == null) return;

            // Los valores de x e y llegan por parametro y a veces vienen mal
            if (screenX == 0) return;
            if (screenY == 0) return;

            // ---------------- AHORRO DE MEMORIA ----------------
            System.gc();

            // En screenY llega la altura de la pantalla
            screenWidth = screenX;
            screenHeight = screenY;

            // --------------- DIBUJO DE TECLAS -------------------------------------------------
            float spaceBetweenKeys = screenWidth / 8f; // Qué tan separadas están
            halfScreenHeight = screenHeight / 2f; // X%~50% para los pianos

            // Creamos los objetos (pero se pueden reusar)
            basePaint = new Paint(); // pintura por defecto
            shadowPaint = new Paint(); // sombra
            shadowPaint.setAlpha(122); // 48% (122) de 255

            // --------------- LETRAS FÁCIL ------------------------------------------------------
            // Cargo letras
            Paint wordPaint = new Paint();
            wordPaint.setTextAlign(Paint.Align.CENTER);
            wordPaint.setTextSize(ctx.getResources().getDimension(R.dimen.ex_35));
            wordPaint.setColor(getColor(ctx, R.color.colortext1));

            // --------------- Textos regreso ----------------------------------------------------
            // TxtRegreso1 textPaint
            textPaint = new Paint();
            textPaint.setColor(getColor(ctx, R.color.colortext1));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAlpha(textAlpha);
            textPaint.setTextSize(ctx.getResources().getDimension(R.dimen.ex_35));

            // ---------------- Reinicia teclas pulsadas ----------------------------------------
            clearPressedKeys();
            savePressedKeys();

            float keySize = spaceBetweenKeys * 2f; // Ancho de Y de cada tecla
            keyRadius = keySize / 2f; // radio para cada tecla
            smallRadius = keySize / 4f; // radio para cada tecla

            // Glow center image (liberando anterior si existe)
            if (glowBitmap != null) {
                glowBitmap.recycle();
                glowBitmap = null;
            }
            glowBitmap = loadScaledBitmap(R.drawable.brillo, 2f * keyRadius, 2f * keyRadius, view);

            // Glow center image (liberando anterior si existe)
            if (smallGlowBitmap != null) {
                smallGlowBitmap.recycle();
                smallGlowBitmap = null;
            }
            smallGlowBitmap = loadScaledBitmap(R.drawable.brillo2, 2f * smallRadius, 2f * smallRadius, view);

            float stickWidth = spaceBetweenKeys / 2f;
            float stickHeight = stickWidth * 6.43f;
            stickHalfWidth = stickWidth / 2f;
            stickBitmap = loadScaledBitmap(R.drawable.palo, stickWidth, stickHeight, view);

            // Note image (liberando anterior si existe)
            noteSize = spaceBetweenKeys * 1.66666666666666f;
            noteHalfSize = noteSize / 2f;
            if (noteBitmaps[0] != null) {
                noteBitmaps[0].recycle();
                noteBitmaps[0] = null;
            }
            if (noteBitmaps[1] != null) {
                noteBitmaps[1].recycle();
                noteBitmaps[1] = null;
            }
            if (noteBitmaps[2] != null) {
                noteBitmaps[2].recycle();
                noteBitmaps[2] = null;
            }
            if (noteBitmaps[3] != null) {
                noteBitmaps[3].recycle();
                noteBitmaps[3] = null;
            }
            if (noteBitmaps[4] != null) {
                noteBitmaps[4].recycle();
                noteBitmaps[4] = null;
            }
            noteBitmaps[0] = loadScaledBitmap(R.drawable.nota0, noteSize, noteSize, view);
            noteBitmaps[1] = loadScaledBitmap(R.drawable.nota1, noteSize, noteSize, view);
            noteBitmaps[2] = loadScaledBitmap(R.drawable.nota2, noteSize, noteSize, view);
            noteBitmaps[3] = loadScaledBitmap(R.drawable.nota3, noteSize, noteSize, view);
            noteBitmaps[4] = loadScaledBitmap(R.drawable.nota4, noteSize, noteSize, view);

            // ---------------- TECLAS & NOTAS ---------------------------------------------------
            // vuelvo a invalidar y cargar los pianos porque dependen del tamaño
            for (int ipiano = 0; ipiano < 8; ipiano++) keys[ipiano] = null;

            // Inicializar el piano activo
            for (int ipiano = 0; ipiano < 8; ipiano++) {
                if (ipiano == activePianoId)
                    initKey(ipiano, view);
            }

            for (int note = 0; note < 8; note++) {
                keyTouchX[note] = 0f;
            }

            // Textos de regreso
            textLine1 = ctx.getString(R.string.txtBack1);
            textLine2 = ctx.getString(R.string.txtBack2);

            // Inicializar gradiente de texto final
            Paint paint = new Paint();
            LinearGradient gradient = new LinearGradient(
                    0, 0, 0, screenHeight * 2f / 5f,  // empieza en y=0, termina en 2/5 de la pantalla
                    Color.WHITE, Color.BLACK,          // colores
                    Shader.TileMode.CLAMP                      // se queda en negro después
            );
            paint.setShader(gradient);

            // Crea las notas
            for (int note = 0; note < 10; note++) noteDrawables[note] = new NoteDrawable(screenHeight);

            // Inicializar texto animación inicial
            showAnimatedText(textLine1, 500);

            lightingFilter = new LightingColorFilter(0xFFFFFF00, 0x00000032); //color, aniadir
            initialized = true;
            if(!MainActivity.debug)Log.i("CommonResources", "CommonResources.init COMPLETADO OK ; SIZE=" + screenX + "," + screenY);
        } catch (OutOfMemoryError e) {
            // Running out of memory ends the process instead of continuing with partly loaded
            // bitmaps.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } catch (Exception e) {
            if(!MainActivity.debug)Log.e("CommonResources", "Error en init:" + e.toString());
        }

        //-----------------------------FIN TRY ------------------------------------------------
    }

    /**
     * Picks a power-of-two decode step that keeps the decoded image larger than requested, so the
     * final scale only shrinks. A 1024 by 1024 source asked for 270 gets 2, decoding at 512.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
                                           int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    static Bitmap loadScaledBitmap(int resId, float reqWidth, float reqHeight, View view) {
        Context ctx = view.getContext();

        // Primer pase: obtener dimensiones sin decodificar
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resId, options);

        // Calcula inSampleSize
        options.inSampleSize = calculateSampleSize(options, Math.round(reqWidth), Math.round(reqHeight));

        // Decodifica una versión reducida
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeResource(ctx.getResources(), resId, options);

        // Escala con precisión
        return scaleBitmap(decoded, reqWidth, reqHeight);
    }

    // carga el sonido
    static void loadSound(int sound, Context context) {
        // Evitar cargas masivas
        long nowtime = System.currentTimeMillis();
        // Skips a reload if this sound was requested within the last 5 seconds. The stored time
        // starts at 0, so the first request always goes through.
        if(keyLastPlay[sound]+5000>nowtime)return;
        keyLastPlay[sound]=nowtime;

        if(soundPool==null){
            if(!MainActivity.debug)Log.e("CommonResources","Error faltal en cargarSonido(): sp es NULL");
            return;
        }

        switch (sound) {
            case 0:
                soundIds[0] = soundPool.load(context, R.raw.x000, 1);
                break;
            case 1:
                soundIds[1] = soundPool.load(context, R.raw.x001, 1);
                break;
            case 2:
                soundIds[2] = soundPool.load(context, R.raw.x002, 1);
                break;
            case 3:
                soundIds[3] = soundPool.load(context, R.raw.x003, 1);
                break;
            case 4:
                soundIds[4] = soundPool.load(context, R.raw.x004, 1);
                break;
            case 5:
                soundIds[5] = soundPool.load(context, R.raw.x005, 1);
                break;
            case 6:
                soundIds[6] = soundPool.load(context, R.raw.x006, 1);
                break;
            case 7:
                soundIds[7] = soundPool.load(context, R.raw.x007, 1);
                break;
        }
    }

    // Crea una nota
    private static void addNote(int keyIndex, float touchX) {
        // Notes start at the piano's top edge under the touch. When all ten are busy, the slot in
        // turn is overwritten.
        noteDrawables[nextNoteSlot].launch(touchX, halfScreenHeight, keyIndex);
        nextNoteSlot++;
        if (nextNoteSlot >= 10) nextNoteSlot = 0;
    }

    // Muestra texto animado
    static void showAnimatedText(String text,int delayMillis){
        try{
            // delayMillis is converted to 40 ms ticks; 500 rounds to 13.
            int ticks40ms = Math.round(delayMillis /40f);
            currentText = text;
            textOffset = -ticks40ms;
        } catch (Exception e) {
            textOffset = 0;
            if(!MainActivity.debug)Log.e("CommonResources","Error en showAnimatedText:" + e.toString());
        }
        updateTransparency(textOffset);
    }

    // Si se ha pulsado una tecla
    static void pressKeyAt(float x, float y) {
        try {
            // Calcular tecla pulsada
            if (y > halfScreenHeight) { // Pulsada parte piano. Si no se pulso se ignora el click
                // Touches in the top half are ignored. Key i covers x below keyWidth * (i + 1),
                // and anything further right is the last key. With keyWidth 135, x=300 gives key
                // 2. A null active piano throws, and the exception is caught and logged.
                int key = keys[activePianoId].keyCount-1; // Asumo que es la ultima

                // Bucle para detectar la pulsada, con la suposicion de que el array esta ordenado de izquierda a derecha
                for (int ikey = 0; ikey < keys[activePianoId].keyCount-1; ikey++) {
                    if (x < keys[activePianoId].keyWidth * (ikey + 1)) {
                        key = ikey; // se acepta la tecla actual
                        break; // sale del bucle
                    }
                }

                // Limita el índice de la tecla
                if (key < 0) key = 0;
                if (key > activePianoId) key = activePianoId;
                keyTouchX[key] = x;           // x de la nota relacionada
                // Stays set until clearPressedKeys runs.
                keyPressed[key] = true;       // indica que SI TIENE que pulsar
            }
        } catch (Exception e) {
            if(!MainActivity.debug)Log.e("CommonResources","Error en pulsarTeclaXY() :" + e.toString());
        }
    }

    // Reproduce una tecla y lanza su nota
    private static void playKey(final int sound, Context context) {
        if (soundPool == null) return;

        // An unloaded sound only triggers a load; this press plays nothing and draws no note.
        if (!keyLoaded[sound]) {
            loadSound(sound, context);
            return;
        }
        try {
            int streamId = soundPool.play(soundIds[sound], 1.0f, 1.0f, 100, 0, 1.0f);
            // SoundPool.play returns 0 on failure. The sound is then marked unloaded and reloaded,
            // still subject to the 5 second limit. A note is drawn only on success.
            if (streamId == 0) {
                // Si no pudo reproducirlo, se recarga el sonido.
                keyLoaded[sound] = false; // indica que no está cargado
                if(!MainActivity.debug)Log.w("CommonResources","Recargando sonido tecla " + sound);
                loadSound(sound, context);
            } else {
                addNote(sound, keyTouchX[sound]); // crear nota
            }
        } catch (Exception e) {
            if(!MainActivity.debug)Log.e("CommonResources","No se puede tocar tecla " + sound + ". Error = " + e.toString());
        }

        // Vibrate when the button is touched
        if (vibrationEnabled) {
            try {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    vibrate(v, 300);
                }
            } catch (Exception e) {
                if(!MainActivity.debug)Log.e("CommonResources","Imposible vibrar. Error = " + e.toString());
            }
        }
    }

    // Reproduce las teclas recién pulsadas
    static void playPressedKeys(Context context) {
        // Plays a key only on a released-to-pressed change. This relies on savePressedKeys having
        // stored the previous state.
        for (int k = 0; k < keys[activePianoId].keyCount; k++)
            if (keyPressed[k] && !keyPressedPrev[k]) //// solo si se ha pulsado y ANTES NO estaba pulsada
                playKey(k, context);
    }

    // Suelta TODAS las teclas
    static void clearPressedKeys() {
        for (int t = 0; t < 8; t++) {
            keyPressed[t] = false;
        }
    }

    // Guarda teclas pulsadas en array auxiliar
    static void savePressedKeys() {
        try {
            for (int t = 0; t < 8; t++) {
                keyPressedPrev[t] = keyPressed[t];
            }
        } catch (Exception e) {
            if(!MainActivity.debug)Log.e("CommonResources","Error en updateTeclasPulsadasPrev() :" + e.toString());
        }
    }

    // Actualiza la transparencia del texto
    static void updateTransparency(int tick) {
        try {
            // Tick timeline: below 0 gives 0; 0..5 gives 0..200 in steps of 40; 6..140 gives 255;
            // 141..152 gives 240 down to 20; from 153 on gives 0, and exactly 153 also resets
            // animationStep.
            int a = 0;
            if (tick < 0) a = 0;
            else if (tick <= 5 ) a = 40 * tick;
            else if (tick <= 140) a = 255;
            else if (tick >= 153) {
                a = 0;
                if(tick==153)animationStep=0;
            } else a= 260 - 20 * (tick-140); // 141=240, 142=220...
            textAlpha = a;
            if(textPaint!=null) textPaint.setAlpha(a);
        } catch (Exception e) {
            if(!MainActivity.debug)Log.e("CommonResources","Error en updateTransparency:" + e.toString());
        }
    }

    // Guarda los settings: vibración y piano activo
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    static void saveSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("EvlaRen_FamilyXylophone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("vibrationEnabled", vibrationEnabled);
        editor.putInt("idPianoActivo", activePianoId);
        editor.commit(); // commit() en vez de editor.apply()
        if(!MainActivity.debug)Log.e("CommonResources", "SAVE OK");
    }

    // Número aleatorio entre dos límites min y max
    static int randomInRange(int min, int max) {
        Random random = new Random();
        // max must be at least 0. With min 0, as NoteDrawable uses it, the result is uniform in
        // 0..max. Larger sums are clamped to max.
        int ret = random.nextInt(max + 1) + min;
        if (ret > max) ret= max;
        return ret;
    }

    // Vibra unos milisegundos
    private static void vibrate(Vibrator v, int ms){
        // VibrationEffect exists from API 26; older devices use the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(ms);
    }

}
