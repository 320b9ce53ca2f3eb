/*
 * Static helpers. A byte array is held in a static field so one screen can set it and a later one
 * can read it. Two methods open a help dialog and the app's store listing.
 */
package com.weltalor.photocutx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltalor.photocutx.R;

/**
 * Hands the picture bytes from screen to screen, and opens the help and the store page.
 */
public final class AppHelper {
    /**
     * Shared by all screens in the process and null until first set. The setter replaces the
     * reference.
     */
    private static byte[] cachedData;

    public static void setCachedData(byte[] data) {
        cachedData = data;
    }

    public static byte[] getCachedData() {
        return cachedData;
    }

    public static void openHowToUse(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getText(R.string.how_to_use_title))
                .setMessage(context.getText(R.string.how_to_use_message))
                .setPositiveButton(context.getText(R.string.close), null)
                .show();
    }

    public static void rateApp(Context context) {
        // The market scheme needs an installed app that handles it; if none does, startActivity
        // throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
