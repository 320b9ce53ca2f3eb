/*
 * Loads the image named by the activity's URI string in the background and shows it in the
 * EraserView with a half-second fade-in, finishing the activity if nothing can be shown. The
 * loading dialog stays up for at least 500 ms. A successful load may also prompt for an app
 * rating, based on three default SharedPreferences values: an event counter and flags for done and
 * denied.
 */
package com.weltalor.photocutx.task;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.page.SavActivity;
import com.weltalor.photocutx.util.AppHelper;
import com.weltalor.photocutx.util.BitmapLoader;
import com.weltalor.photocutx.view.LoadingDialog;

public final class ShowBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    final SavActivity activity;
    LoadingDialog loadingDialog;

    public ShowBitmapTask(SavActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        super.onPreExecute();
    }

    @Override
    protected final Bitmap doInBackground(Void... none) {
        return loadBitmap();
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (bitmap != null && activity.eraserView != null) {

            Context context = this.activity;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The prompt appears once the counter reaches 4, unless the user has already rated or
            // refused, and code here only reads or resets the counter.
            int count = preferences.getInt("KEY_OF_RATING_EVENT_COUNT", 0);
            boolean isDone = preferences.getBoolean("KEY_OF_RATING_IS_DONE", false);
            boolean isDenied = preferences.getBoolean("KEY_OF_RATING_IS_DENIED", false);

            if (count >= 4 && !isDone && !isDenied) {
                // All four handlers share this one editor, and each writes a single key and
                // applies it asynchronously.
                SharedPreferences.Editor editor = preferences.edit();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Rate marks done and calls AppHelper.rateApp, swallowing any error. Later and
                // cancel (back or outside touch) reset the counter to 0, so the prompt waits until
                // the counter reaches 4 again. No marks denied, which suppresses the prompt for
                // good.
                builder.setTitle(context.getText(R.string.rating_title))
                        .setMessage(context.getText(R.string.rating_message))
                        .setPositiveButton(context.getText(R.string.rating_ok), (dialog, which) -> onRatingPositive(editor, context, dialog, which))
                        .setNeutralButton(context.getText(R.string.rating_later), (dialog, which) -> onRatingLater(editor, dialog, which))
                        .setNegativeButton(context.getText(R.string.ratinge_no), (dialog, which) -> onRatingNegative(editor, dialog, which))
                        .setOnCancelListener(dialog -> onRatingCancel(editor, dialog))
                        .show();
            }

            // The bitmap is set even while the rating dialog is open, because show() does not
            // block.
            activity.eraserView.setBitmap(bitmap);
            activity.eraserView.invalidate();

            // Fades the view from fully transparent to opaque over 500 ms.
            float[] values = new float[]{0f, 1f};
            ObjectAnimator alpha = ObjectAnimator.ofFloat(activity.eraserView, View.ALPHA, values);
            alpha.setDuration(500);
            alpha.start();
        } else {
            // Also reached when the activity has no EraserView yet, not only when loading fails.
            activity.finish();
        }

        super.onPostExecute(bitmap);
    }

    private Bitmap loadBitmap() {
        long start = System.currentTimeMillis();

        Bitmap bitmap = BitmapLoader.loadBitmap(activity.imageUriString);

        // keep the loading dialog visible for at least 500 ms
        long costed = System.currentTimeMillis() - start;
        // For example, a load that takes 120 ms sleeps 380 ms more; this runs on the worker
        // thread, so the UI keeps responding.
        if (costed < 500) {
            try {
                // An interrupt only ends the wait early, and the loaded bitmap is still returned.
                Thread.sleep(500L - costed);
            } catch (InterruptedException ex) {
                // pass
            }
        }

        return bitmap;
    }

    private static void onRatingPositive(SharedPreferences.Editor editor, Context context, DialogInterface dialog, int which) {
        editor.putBoolean("KEY_OF_RATING_IS_DONE", true);
        editor.apply();
        try {
            AppHelper.rateApp(context);
        } catch (Exception ex) {
            // pass
        }
    }

    private static void onRatingCancel(SharedPreferences.Editor editor, DialogInterface dialog) {
        editor.putInt("KEY_OF_RATING_EVENT_COUNT", 0);
        editor.apply();
    }

    private static void onRatingNegative(SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        editor.putBoolean("KEY_OF_RATING_IS_DENIED", true);
        editor.apply();
    }

    private static void onRatingLater(SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        editor.putInt("KEY_OF_RATING_EVENT_COUNT", 0);
        editor.apply();
    }
}
