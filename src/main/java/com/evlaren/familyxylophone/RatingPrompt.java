/*
 * Decides, each time it is constructed, whether to show the rating panel, and handles the user's
 * answer. The constructor counts app openings in a preferences file and shows the panel on every
 * fifth opening until a rating is recorded. Touching the stars picks a rating that is processed
 * one second later: 4 or more opens the store page, and lower values just close the panel. Both
 * outcomes store the rated flag, which stops the counting and the prompt. The later button only
 * records a postponement value and hides the layout.
 */
package com.evlaren.familyxylophone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evlaren.babyxylophone.R;

class RatingPrompt {
    /**
     * This is static and set by the constructor, and the touch, delay and button handlers reuse
     * it, so they rely on a constructor having run first.
     */
    private static String prefsFileName = "";
    private Handler handler;
    private Runnable pendingRating;
    private boolean ratingProcessed = false;
    private float selectedRating = 5.0f;

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    RatingPrompt(MainActivity activity) {
        try {
            prefsFileName = activity.getString(R.string.fichero_votos);
            SharedPreferences prefs = activity.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);

            int timesOpened = prefs.getInt("vecesAbierto", 0);
            boolean isRated = prefs.getBoolean("votado", false); // Solo votarE 1 vez
            int postponeCount = prefs.getInt("tarde", 0);

            // Añade 1 a contador y guarda en fichero
            timesOpened++;
            // Once the app is rated the counter is no longer written, so its stored value stays
            // fixed.
            if (!isRated) {  // Si NO se ha votado YA
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vecesAbierto", timesOpened); // Incrementa
                editor.commit(); // commit() en vez de editor.apply()
            }

            // Example: a stored 4 becomes 5, and 5 % 5 == 0, so the panel shows. Openings 6 to 9
            // do not show it, and opening 10 shows it again.
            boolean showRating = !isRated && timesOpened > 0 && (timesOpened % 5 == 0);
            if (showRating) {
                if(!MainActivity.debug)Log.i("API_Puntuacion","Mostrando voto...");
                activity.binding.ratingLayout.ratingPanel.setVisibility(View.VISIBLE);
                bindListeners(activity);
            } else {
                if(!MainActivity.debug)Log.i("API_Puntuacion","NO mostrando voto: votado = " + isRated + " veces="+timesOpened+" masTarde="+postponeCount);
            }
        } catch (Exception ex) {
            if(!MainActivity.debug)Log.e("API_Puntuacion", "Crash en API_Puntuacion:" + ex.toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners(MainActivity activity) {
        activity.binding.ratingLayout.ratingBar.setOnTouchListener((v, e) -> onRatingTouch(activity, v, e));
        activity.binding.ratingLayout.laterButton.setOnClickListener(this::onPostponeClick);
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private void postponeRating(View rootView) {
        View layout = rootView.findViewById(R.id.ratinglayoutINCLUDE);

        // Actualiza en fichero
        SharedPreferences prefs = rootView.getContext().getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("tarde", 3);
        editor.commit(); // commit() en vez de editor.apply()

        // Oculta capa voto
        layout.setVisibility(View.GONE);
    }

    private boolean onRatingTouch(MainActivity activity, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchX = event.getX();
            // Splits the bar's width into five equal bands, counted from 1. On a 500 px bar, x =
            // 260 gives 2.6, which is cast to 2, so 3 stars.
            int stars = 1 + (int) ((touchX / activity.binding.ratingLayout.ratingBar.getWidth()) * 5);
            activity.binding.ratingLayout.ratingBar.setRating(stars);
            v.setPressed(false);

            // The rating is read back from the bar, so the value processed is whatever the bar
            // accepted rather than the raw computed count.
            float rating = activity.binding.ratingLayout.ratingBar.getRating();
            if(!MainActivity.debug)Log.e("API_Puntuacion","rating="+rating);

            selectedRating = rating;
            // Each release posts a fresh delayed run. ratingProcessed lets only the first run that
            // executes act, and that run reads selectedRating at that moment, so it uses the
            // latest tap.
            handler = new Handler(Looper.getMainLooper());
            pendingRating = () -> processRating(activity);
            handler.postDelayed(pendingRating, 1000);
        } // fin if UP
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
        }
        // Returning true consumes every event, so the RatingBar's own touch handling never runs
        // and the pressed state is set by hand above.
        return true;
    }

    private void onPostponeClick(View v) {
        View rootView = v.getRootView();
        postponeRating(rootView);
    }

    private void processRating(MainActivity activity) {
        try {
            if (ratingProcessed) {
                if(!MainActivity.debug)Log.i("API_Puntuacion","Ya se procesó el rating hace unos segundos. Ignorando este run");
                return;
            }
            ratingProcessed = true;
            if(!MainActivity.debug)Log.i("API_Puntuacion","Procesando rating=" + selectedRating);
            if (selectedRating < 4f) {
                dismissRating(activity);
            } else {
                rateOnStore(activity);
            }
        } catch (Exception ex) {
            if(!MainActivity.debug)Log.e("API_Puntuacion","Error="+ex.toString());
        }
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private void rateOnStore(MainActivity activity) {
        // Actualiza en fichero
        SharedPreferences prefs = activity.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("votado", true);
        // commit writes synchronously, so the rated flag is stored before the panel is hidden and
        // the store is opened.
        editor.commit(); // commit() en vez de editor.apply()

        // Oculta capa
        activity.binding.ratingLayout.ratingPanel.setVisibility(View.GONE);

        // Redirige a Play Store o Galaxy Store
        if (!activity.openUrl("market://details?id=com.evlaren.babyxylophone"))
            activity.openUrl("samsungapps://ProductDetail/com.evlaren.babyxylophone");

    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private void dismissRating(MainActivity activity) {
        // Actualiza en fichero
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("votado", true);
        editor.commit(); // commit() en vez de editor.apply()

        // Oculta capa voto
        activity.binding.ratingLayout.ratingPanel.setVisibility(View.GONE);
    }

}
