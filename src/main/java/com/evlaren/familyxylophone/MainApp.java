package com.evlaren.familyxylophone;

import android.content.Context;

import c.m.a;
import c.m.b_2;

/**
 * Application class. instance is set in onCreate, so getInstance returns null before that.
 */
public class MainApp extends b_2 {

    public static MainApp getInstance() {
        return instance;
    }

    private static MainApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a.l(this);
    }

    //Función principal a la que irá a parar el juego cuando se abra
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }


}
