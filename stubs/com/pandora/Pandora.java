/*
 * Stand-in for the Pandora ad and cross-promotion service, which is not rebuilt here: each call
 * only logs itself, so that the app runs.
 */
package com.pandora;

import android.util.Log;

public class Pandora {
    private static final Pandora INSTANCE = new Pandora();

    public static Pandora get() {
        return INSTANCE;
    }

    public void displayAppList() {
        Log.i("Pandora", "displayAppList");
    }

    public void displayEndSplash() {
        Log.i("Pandora", "displayEndSplash");
    }
}
