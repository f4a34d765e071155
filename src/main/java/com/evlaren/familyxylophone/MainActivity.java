/*
 * Runs the game screen. onCreate fills the shared CommonResources state with settings, a sound
 * pool, the audio manager and eight key sounds, wires eight keyboard-choice buttons and starts
 * ads. A self-rescheduling Runnable posted on the GameView invalidates it roughly every 25 ms, and
 * GameView does the drawing and playing. HOME, BACK and MENU go through handleMenuKey, which first
 * shows a text and later opens an overlay menu for vibration, sharing, the store, exiting or
 * retracting consent. Settings are saved in onStop, and the sound pool and banner are released in
 * onDestroy.
 */
package com.evlaren.familyxylophone;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.evlaren.familyxylophone.l.MainLayoutBinding;

public class MainActivity extends AppCompatActivity {

    //GLOBAL_DEBUG_FLAG
    public static boolean debug;

    /**
     * Filled in onCreate and used to resolve the btnTeclas button ids by name, so it must be set
     * before highlightKey or the button wiring runs.
     */
    public static String packageName = "";

    // *** MAIN LAYOUT
    //**************************************************************************************************************************************************************

    public MainLayoutBinding binding;

    // The sound pool this activity created, released in onDestroy.
    private SoundPool createdSoundPool;

    //RUN BY HANDLER
    private final Runnable frameLoop = new Runnable() {
        // Each run drops any pending copy of itself, requests a GameView redraw and re-posts
        // itself after 25 ms minus this run's own duration, with a floor of 1 ms. A run taking 3
        // ms re-posts after 22 ms, and one taking 30 ms re-posts after 1 ms; 25 ms is about 40
        // frames per second.
        @Override
        public synchronized void run() {

            //para lograr ese offset lo que hacemos es medir el tiempo antes y despues de la iteracion
            long tempsAntes = System.currentTimeMillis();

            // Removing first keeps a single pending instance even when onStart, onResume and this
            // run all post it.
            binding.gameView.removeCallbacks(frameLoop);
            binding.gameView.postInvalidate();

            //sacar mediciones
            long tempsDespres = System.currentTimeMillis();
            long tempsRealDibuix = tempsDespres - tempsAntes;
            long offset = 25 - tempsRealDibuix;
            if(offset<1) offset=1;

            //esperamos a que lleguemos al objetivo de FPS
            binding.gameView.postDelayed(frameLoop, offset);

        }
    };

    //**************************************************************************************************************************************************************

    //END MAIN LAYOUT

    // *** MÉTODOS DE CALLBACK
    //**************************************************************************************************************************************************************

    //ENVIAR CON TOCAR EN BOTONES
    private void onNumberKeyClick(final View view) {
        // The tag is the button's index, 0 to 7, set in onCreate. initKey prepares that keyboard,
        // and setting activePianoId makes GameView draw and use it.
        int kNumber = (int) view.getTag();
        highlightKey(kNumber);

        CommonResources.initKey(kNumber, view.getRootView());

        //guardar teclado activo
        CommonResources.activePianoId = kNumber;
    }

    //**************************************************************************************************************************************************************

    //***************************************************************************************************************************

    // *** ACTIONS
    //**************************************************************************************************************************************************************

    /**
     * Hides the status bar
     *
     * @param window The window of your UI to hide the status bar from
     */
    private static void hideSystemUi(Window window) {
        // API 30 and later use the insets controller, and every older level takes the flag path.
        // Only the flag path also keeps the screen on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //KitKat+
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
                //API 30
                hideStatusBarApi30(window);
            } else {
                //Legacy....
                hideStatusBarLegacy(window);
            }
        }
        else {
            //Jelly Bean and lower
            hideStatusBarLegacy(window);
        }
    }

    private static void hideStatusBarApi30(Window window) {
        window.getInsetsController().hide(WindowInsets.Type.statusBars());
    }

    private static void hideStatusBarLegacy(Window window) {
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @SuppressWarnings("deprecation")
    @TargetApi(21)
    protected void createSoundPoolModern() {
        // Using STREAM_MUSIC as the legacy type ties the pool to the music stream, which is the
        // stream volumeUp, volumeDown and onCreate's volume setting change. At most 8 sounds play
        // at once.
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        CommonResources.soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(8)
                .build();
    }

    @SuppressWarnings("deprecation")
    protected void createSoundPoolLegacy() {
        // Creates nothing on API 21 and later, where createSoundPoolModern is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CommonResources.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Destroys the ad banner and releases the pool recorded in createdSoundPool. The shared slot
     * is cleared only if it still holds that same pool.
     */
    public void releaseSounds() {
        AdManager.destroyBanner(binding.adView);
        // A pool that a newer activity has already put in its place stays in CommonResources.
        if (createdSoundPool != null) createdSoundPool.release();
        if (CommonResources.soundPool == createdSoundPool) CommonResources.soundPool = null;
    }

    /**
     * Called when the user presses HOME, BACK or MENU.
     */
    public void handleMenuKey() {

        // Outside the menu, the first press shows textLine2 and any later press opens the overlay
        // with an interstitial. Inside the menu, a press closes it only after more than 5000 ms
        // have passed since lastSoundTime, which showOverlay sets to the opening time. If the menu
        // opened at t, a press at t + 3000 is ignored and one at t + 6000 closes it.
        if( !CommonResources.animating ) {
            //abrir menu

            CommonResources.animationStep++;
            if( CommonResources.animationStep == 1 ) {
                CommonResources.showAnimatedText(CommonResources.textLine2, 0);
            }
            else if( CommonResources.animationStep > 1 ) {
                showOverlay(true);
            }
        }
        else {
            //cerrar menu

            long tiempo = System.currentTimeMillis();

            if( CommonResources.lastSoundTime+5000 <tiempo )
                hideOverlay();
        }

    }

    public void hideOverlay() {
        // Resetting animationStep makes the next menu key press start again at the text step.
        CommonResources.animating = false;
        CommonResources.animationStep = 0;

        binding.menu.menuContainer.setVisibility(View.GONE);
    }

    public void openDeveloperMarket() {
        if( !debug ) Log.e("MainActivity", "irAlMarketAmigo ");
        // Each later URL is tried only if the previous openUrl call returned false, ending with
        // the web page.
        if( !openUrl("market://search?q=pub:ExampleDeveloper") )
            if( !openUrl("samsungapps://SellerDetail/SELLER_ID") )
                openUrl("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
    }

    public void volumeDown(){
        // Lowers the music stream by one step and shows the system volume UI. It does nothing
        // until the audio manager exists.
        if(CommonResources.audioManager!=null)
            CommonResources.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeUp(){
        if(CommonResources.audioManager!=null)
            CommonResources.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    //Navegar a cierta URL
    public boolean openUrl(String url) {
        // Returns false when startActivity throws, e.g. when no app handles the scheme, which lets
        // callers chain fallbacks.
        boolean failed = false;
        if( !debug ) Log.e("MainActivity", "navegarAurl " + url);
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(myIntent);
        }
        catch (Exception e) {
            failed = true;
            if( !debug ) Log.e("MainActivity", "navegarAurl error: " + e.toString());
        }

        return !failed;
    }

    //Resaltar cierta tecla para que se vea bien la elección por parte del usuario
    public void highlightKey(int k) {
        // Tints the button whose index equals k and clears the tint on the other seven, so a k
        // outside 0 to 7 leaves all eight untinted. The buttons are found by the resource names
        // btnTeclas1 to btnTeclas8.
        Button[] b = new Button[8];

        Resources res = getResources();
        for(int i=0; i< 8; i++) {

            b[i] = findViewById(res.getIdentifier("btnTeclas"+(i+1), "id", packageName));

            b[i].getBackground().setColorFilter(i==k ? CommonResources.lightingFilter : null);
        }

    }

    public void setVibrationHighlight(boolean v) {
        // Exactly one of the two vibration buttons is tinted, matching v.
        if(v) {
            binding.menu.btnVibrationOn.getBackground().setColorFilter(CommonResources.lightingFilter);
            binding.menu.btnVibrationOff.getBackground().setColorFilter(null);
        }
        else {
            binding.menu.btnVibrationOn.getBackground().setColorFilter(null);
            binding.menu.btnVibrationOff.getBackground().setColorFilter(CommonResources.lightingFilter);
        }
    }

    public void shareApp() {
        ShareHelper.share(this);
    }

    public void showOverlay(boolean offerAd) {
        //iluminar vibration on u off
        setVibrationHighlight(CommonResources.vibrationEnabled);
        highlightKey(CommonResources.activePianoId);

        // DISPLAY THE AD INTERSTITIAL
        if( offerAd )
            AdManager.showInterstitial(this);

        // handleMenuKey waits 5000 ms past this opening time before closing the menu. Setting
        // animating also stops GameView from drawing the label and finger markers and from
        // pressing keys.
        CommonResources.lastSoundTime = System.currentTimeMillis();
        CommonResources.showAnimatedText("", 0);
        CommonResources.animating = true;

        binding.menu.menuContainer.setVisibility(View.VISIBLE);
    }

    public void btnBack_onClick(View v) {
        hideOverlay();
    }

    public void btnExitApp_onClick(View v) {
        if( !debug ) Log.e("MainActivity", "El usuario ha pedido salir de la app pulsando el botón...");
        finish();
    }

    public void btnGetOther_onClick(View view) {
        openDeveloperMarket();
    }

    public void btnPurchase_onClick(View view) {
        // Retracting sets CONSENT_DONE to false, so the ConsentActivity started next shows the
        // consent instead of returning here, and this activity finishes.
        ConsentActivity.saveConsent(MainActivity.this, true);

        Intent in = new Intent(MainActivity.this, ConsentActivity.class);
        startActivity(in);
        finish();
    }

    public void btnShareApp_onClick(View view) {
        shareApp();
    }

    public void btnVibrationOFF_onClick(View view) {
        // Only the shared flag and the button tint change here; onStop later calls saveSettings.
        CommonResources.vibrationEnabled = false;
        setVibrationHighlight(false);
    }

    public void btnVibrationON_onClick(View view) {
        CommonResources.vibrationEnabled = true;
        setVibrationHighlight(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the button lookups below, which resolve ids by name under this package.
        packageName = getApplicationContext().getPackageName();
        if( !MainActivity.debug ) Log.e("MainActivity", "onCreate() myPackageName="+packageName);

        CommonResources.startTime = System.currentTimeMillis();

        this.binding = MainLayoutBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());

        //pantalla completa
        hideSystemUi(getWindow());

        //API 18
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        //Coger los ajustes
        CommonResources.loadSettings(this.getApplicationContext());

        //Iniciar el sonido
        try {
            // The builder API needs API 21, so older devices use the deprecated constructor.
            // createdSoundPool records whichever pool was made so releaseSounds can release it
            // later. If creation throws, the rest of onCreate still runs.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // api 21
                createSoundPoolModern();
            } else {
                createSoundPoolLegacy();
            }
            createdSoundPool = CommonResources.soundPool;
            //instanciamos el gestor de audio
            if( CommonResources.audioManager==null )
                CommonResources.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        } catch( Exception e ) {
            if( !debug ) Log.e("MainActivity", "Error sonido (1):"+e.toString());
        }

        try{
            // The listener is registered before any loadSound call, so no completion is missed. It
            // marks the first key whose sound id equals the finished sample and that is not yet
            // loaded.
            CommonResources.soundPool.setOnLoadCompleteListener((soundPool1, sampleId, status) -> {
                for( int i = 0; i< 8; i++) {
                    if( sampleId == CommonResources.soundIds[i] && !CommonResources.keyLoaded[i] ) {
                        CommonResources.keyLoaded[i] = true;
                        if( !debug ) Log.i("MainActivity", "sound loaded: "+i);
                        return;
                    }
                }
            });
        } catch( Exception e ) {
            if( !debug ) Log.e("MainActivity", "Error sonido (2):"+e.toString());
        }


        //---------------------------------------------------
        //Cargamos las variables para el SONIDO Y PAUSA
        try{

            //inicializar
            for(int i=0;i<8;i++) {
                // -1 marks a key with no sample yet. SoundPool sample ids are positive, so the
                // load listener cannot match it.
                CommonResources.keyLoaded[i] = false;
                CommonResources.soundIds[i] = -1;
            }

            for(int i=0;i<8;i++)
                CommonResources.keyLastPlay[i] = 0;

            // CARGAR LOS SONIDOS
            {
                // Loads the eight key sounds through the application context.
                for(int i=0;i<8;i++)
                    CommonResources.loadSound(i, this.getApplicationContext());
            }


            if( CommonResources.audioManager==null )
                if( !debug ) Log.e("MainActivity", "Error fatal sonido: aMgr es NULL");
        } catch( Exception e ) {
            if( !debug ) Log.e("MainActivity", "Error sonido (3):"+e.toString());
        }

        //Ajustamos el volumen a dos tercios del máximo
        try{
            // The two-thirds value is rounded, so a maximum of 15 gives 10 and a maximum of 25
            // gives round(16.67) = 17.
            if(CommonResources.audioManager!=null){
                int maxVolume = CommonResources.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //max volume of mobile devices
                int amedia = Math.round(maxVolume/1.5f); //cantidad máxima del volumen que podemos usar
                CommonResources.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, amedia, 0);
            }

        } catch( Exception e ) {
            if( !debug ) Log.e("MainActivity", "Error sonido (4):"+e.toString());
        }


        // *** EVENTOS DE LOS BOTONES
        // ================================================================================================
        Button[] b = new Button[8];

        Resources res = getResources();
        for(int i=0; i< 8; i++) {

            b[i] = findViewById(res.getIdentifier("btnTeclas"+(i+1), "id", packageName) );


            // onNumberKeyClick reads this index back with an int cast, so the tag must stay an
            // Integer.
            b[i].setTag(i);

            b[i].setOnClickListener(v -> {
                onNumberKeyClick(v);
            });

        }

        // ================================================================================================



        //siempre quitar el menú al inicio
        binding.menu.menuContainer.setVisibility(View.GONE);



        // ****************************************************************************
        // ADMOB
        // ****************************************************************************

        AdManager.configureRequest(this, binding.adView);
        AdManager.startAdvertising(this);
        AdManager.loadInterstitial();


        // ****************************************************************************
        // IN-APP RATING
        // ****************************************************************************

        new RatingPrompt(this);

    }

    @Override
    protected void onDestroy() {
        // The ad banner and this activity's sound pool are released before it is destroyed.
        releaseSounds();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // HOME, BACK and MENU are consumed by handleMenuKey, so BACK never closes the activity
        // directly. If the handler throws, the event falls through to the default handling. Volume
        // keys are consumed the same way and adjust only the music stream.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU: {
                try{
                    handleMenuKey();
                    return true;
                } catch(Exception e) {
                    if( !debug ) Log.e("MainActivity", "Excepción en onKeyDown:"+e.toString());
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                //Subir volumen
                try{
                    volumeUp();
                    return true;
                } catch(Exception e) {
                    if( !debug ) Log.e("MainActivity", "Excepción en onKeyDown:"+e.toString());
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                //Bajar volumen
                try{
                    volumeDown();
                    return true;
                } catch(Exception e) {
                    if( !debug ) Log.e("MainActivity", "Excepción en onKeyDown:"+e.toString());
                }
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    //Pausar y retomar el juego
    @Override
    protected void onPause() {
        super.onPause();

        AdManager.pauseBanner(binding.adView);

        // Stops the frame loop while paused, and onResume restarts it.
        binding.gameView.removeCallbacks(frameLoop);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdManager.resumeBanner(binding.adView);

        //reset
        CommonResources.touchPoints = new SparseArray<>();

        // touchPoints was just replaced, so fingers held across a pause do not stay pressed. The
        // menu's visibility is restored from animating, and no interstitial is shown when it
        // reopens.
        if( CommonResources.animating )
            showOverlay(false);
        else
            hideOverlay();

        //START
        binding.gameView.removeCallbacks(frameLoop);
        // Starts the loop after one frame period. onStart does the same, and the removeCallbacks
        // before each post keeps a single pending run.
        binding.gameView.postDelayed(frameLoop, 25);

    }

    //Eventos de Stop y Start

    @Override
    public void onStart() {
        super.onStart();

        //START
        binding.gameView.removeCallbacks(frameLoop);
        binding.gameView.postDelayed(frameLoop, 25);

    }

    @Override
    public void onStop() {
        if( !debug ) Log.e("MainActivity", "Stop!!");

        //SAVE
        try{
            // Settings are saved on every stop, and failures are only logged.
            CommonResources.saveSettings(this.getApplicationContext());
        } catch (Exception e) {
            if( !debug ) Log.e("MainActivity", "Ignorar errores en stop");
        }

        super.onStop();

    }


}
