/*
 * Builds a plain-text send intent carrying the store address for the running package name and
 * starts it through the system chooser from the given activity.
 */
package com.evlaren.familyxylophone;

import android.content.Intent;

/**
 * Shares the app as text: its store address, built from the package name.
 */
class ShareHelper {

    static void share(MainActivity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
