/*
 * Gates entry to the main screen behind a stored consent. shouldShowConsent reads the "Settings"
 * preferences and reports that consent is needed when the CONSENT_DONE flag is false or when the
 * saved text differs from the text built now from string resources. saveConsent writes that flag
 * together with the text, the app version code and a date; on retraction it clears only the flag.
 * onCreate skips straight to MainActivity when no consent is needed; otherwise the click handlers
 * swap between the layout's two parts, and accepting saves consent before opening the main screen.
 */
package com.evlaren.familyxylophone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import com.evlaren.babyxylophone.R;
import com.evlaren.familyxylophone.l.ConsentLayoutBinding;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("JavadocReference")
public class ConsentActivity extends Activity {

    private ConsentLayoutBinding binding;

    /**
     * Finishes after starting MainActivity so that back navigation from the main screen does not
     * return here.
     */
    private void openMainScreen() {
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * @return el texto de este consentimiento
     */
    @SuppressWarnings("JavadocReference")
    static String buildConsentText(Context context) {
        // Joins four localized strings with " ; ". The result depends on the current resources, so
        // when the resolved strings change (for example under another language) it no longer
        // matches the stored copy and the consent is shown again.
        return  context.getString(R.string.consent_intro) +
                " ; " +
                context.getString(R.string.consent_link_google_admob) +
                " ; " +
                context.getString(R.string.consent_link_our_privacy_policy) +
                " ; " +
                context.getString(R.string.consent_minimum);
    }

    /**
     * @return la fecha actual de aquí y ahora en formato básico
     */
    @SuppressWarnings("JavadocReference")
    static String getCurrentDate() {
        try {
            //Calendario actual
            Date currentDate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTimeZone( TimeZone.getTimeZone("UTC") );
            c.setTime(currentDate);
            currentDate = c.getTime();

            // The pattern is day/month/year with 24-hour time, and Locale.US keeps the digits and
            // layout independent of the device language. Any exception yields the literal "ERROR",
            // which is then what gets stored as CONSENT_DATE.
            SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            String datee = output.format(currentDate);

            if( !MainActivity.debug ) Log.e("ConsentActivity", "getCurrentDate="+datee);

            return datee;
        }
        catch (Exception e) {
            return "ERROR";
        }
    }

    /**
     * @return Gets the version code (long)
     */
    @SuppressWarnings("JavadocReference")
    private static long getVersionCode(Context context) {
        // Stays 1 when the package lookup or the version read throws, because the exception is
        // swallowed. PackageInfoCompat gives the long version code on every API level.
        long res = 1;
        try {
            PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = PackageInfoCompat.getLongVersionCode(pInfo);
            if( !MainActivity.debug ) Log.e("ConsentActivity", "pInfo.versionCode="+res);
        }
        catch(Exception ignored) {}

        return res;
    }

    /**
     * Decidimos si es necesario mostrar o no el instructivo
     * @return TRUE - si es necesario mostrarlo // FALSE - si ya está aceptado
     */
    @SuppressWarnings("JavadocReference")
    static boolean shouldShowConsent(Context context) {

        boolean consentAccepted = false;
        String storedConsentText = "";
        Context appContext = context.getApplicationContext();
        SharedPreferences settings = appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String CONSENT_TEXT = "CONSENT_TEXT";
        // A missing flag counts as not accepted.
        consentAccepted = settings.getBoolean("CONSENT_DONE", false);

        try {
            // getString throws if the key holds a non-string value. That is caught and
            // storedConsentText keeps its initial value.
            storedConsentText = settings.getString(CONSENT_TEXT, "");
        }catch(Exception e) {
            e.printStackTrace();
            if( !MainActivity.debug ) Log.e("ConsentActivity", "error at getMostrarConsent(): "+e.getMessage());
        }

        if( !MainActivity.debug ) Log.e("ConsentActivity", CONSENT_TEXT+"= "+storedConsentText);

        //Si el consentimiento no es positivo // O el texto del consentimiento ha cambiado desde que se confirmó
        if( !consentAccepted ||
                !storedConsentText.equals(buildConsentText(context)) )
            return true;

        // Reached only when the flag is true and the stored text equals the current text exactly.
        // A missing or unreadable CONSENT_TEXT leaves "", which can never match, because the built
        // text always contains the " ; " separators.
        return false;
    }

    //Navegar a cierta URL
    private boolean openUrl(String url) {
        // Returns false when startActivity throws, for example when no installed app handles the
        // URL's scheme. Callers use that result to try a fallback URL.
        boolean failed = false;
        if( !MainActivity.debug ) Log.e("ConsentActivity", "navegarAurl " + url);
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(myIntent);
        }
        catch (Exception e) {
            failed = true;
            if( !MainActivity.debug ) Log.e("ConsentActivity", "navegarAurl error: " + e.toString());
        }

        return !failed;
    }

    /**
     * Retracting only sets CONSENT_DONE to false and keeps the stored text, version and date,
     * which is enough to make shouldShowConsent return true. commit writes synchronously, so the
     * new state is persisted before the caller goes on.
     */
    @SuppressLint("ApplySharedPref")
    static void saveConsent(Context context, boolean retract) {
        Context appContext = context.getApplicationContext();
        SharedPreferences settings = appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String CONSENT_TEXT = "CONSENT_TEXT";
        String CONSENT_DATE = "CONSENT_DATE";

        if( retract ) {
            editor.putBoolean("CONSENT_DONE", false);
        }
        else {
            editor.putBoolean("CONSENT_DONE", true);

            long currentVersion = 0;
            try {
                currentVersion = getVersionCode(context);
            }
            catch(Exception e) {
                e.printStackTrace();
                if( !MainActivity.debug ) Log.e("ConsentActivity", "Error storing current version: "+e.getMessage());
            }
            if( !MainActivity.debug ) Log.e("ConsentActivity", "Storing current version="+currentVersion);
            // getVersionCode catches its own errors, so a failed lookup stores its default of 1
            // rather than this method's initial 0.
            editor.putLong("CONSENT_VERSION", currentVersion);

            String consentText = buildConsentText(context);
            if( !MainActivity.debug ) Log.e("ConsentActivity", "CONSENT_TEXT="+consentText);
            // shouldShowConsent later compares against this stored value, so it must come from
            // buildConsentText just as the comparison side does.
            editor.putString(CONSENT_TEXT, consentText);

            editor.putString(CONSENT_DATE, getCurrentDate());
        }

        editor.commit();
    }

    //MOSTRAR EL MINI-INSTRUCTIVO: Modo acepto todas las condiciones
    public void consent_back_onClick(View view) {
        // Reverses consentnone_onClick by showing part 1 again and hiding part 2.
        binding.consentParte1.setVisibility(View.VISIBLE);
        binding.consentParte2.setVisibility(View.GONE);
    }

    public void consent_btn_policy_admob_onClick(View view) {
        openUrl("https://policies.google.com/privacy");
    }

    public void consent_btn_policy_self_onClick(View view) {
        openUrl("http://developer.example/?page_id=103");
    }
    
    public void consent_buy_no_ads_onClick(View view) {
        // Tries the store app's market scheme first. Only if no app handles it does it open the
        // web listing.
        if( !openUrl("market://details?id=com.example.familyxylophonenoads") )
            openUrl("https://play.google.com/store/apps/details?id=com.example.familyxylophonenoads");
    }

    public void consent_close_onClick(View view) {
        // Leaves the stored consent unchanged, so shouldShowConsent still returns true afterwards.
        finish();
    }

    public void consent_ok_OnClick(View view) {
        // Consent is saved before MainActivity opens, so a later shouldShowConsent check returns
        // false.
        saveConsent(this, false);
        openMainScreen();
    }

    public void consentnone_onClick(View view) {
        // Swaps from part 1 to part 2 of the layout.
        binding.consentParte2.setVisibility(View.VISIBLE);
        binding.consentParte1.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( !MainActivity.debug ) Log.e("ConsentActivity", "onCreate");

        //Si no hace falta mostrar el consentimiento, volver a main
        if( !shouldShowConsent(this) ) {
            if( !MainActivity.debug ) Log.e("ConsentActivity", "!getMostrarConsent(this)");
            openMainScreen();
        }

        //Layout parts
        binding =  ConsentLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }


}
