/*
 * Opens screens for one activity. openActivity wraps a class in an explicit intent and passes it
 * to openIntent, which starts it and, when asked, finishes the calling activity.
 */
package com.weltalor.photocutx.ads;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the ad network's interstitial: shows no ad, and only does the navigation that the
 * ad would have come before.
 */
public final class InterstitialAd {
    /**
     * Set once by the constructor; it both starts the intents and is the activity that gets
     * finished.
     */
    Activity activity;

    public InterstitialAd(Activity activity, String placement) {
        this.activity = activity;
    }

    /**
     * Starts the intent, then finishes the calling activity when asked.
     */
    public void openIntent(Intent intent, boolean finish) {
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * The intent is built from the held activity, so the new screen is started from it.
     */
    public void openActivity(Class<?> activityClass, boolean finish) {
        openIntent(new Intent(activity, activityClass), finish);
    }

    public void destroy() {
    }
}
