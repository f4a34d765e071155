package com.evlaren.familyxylophone;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

/**
 * Application class. instance is set in onCreate, so getInstance returns null before that.
 */
public class MainApp extends MultiDexApplication {

    public static MainApp getInstance() {
        return instance;
    }

    private static MainApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //Función principal a la que irá a parar el juego cuando se abra
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }


}
