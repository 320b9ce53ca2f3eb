/*
 * Writes the activity's current bitmap to a file in the background, then moves on to EdgActivity.
 * A loading dialog covers the work. Any old file of the same name is deleted before the new bytes
 * are written. Only a successful write opens the next screen, with the activity's imageBytes
 * placed in AppHelper's cache and its input URI set on the intent.
 */
package com.weltalor.photocutx.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdgActivity;
import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.util.AppHelper;
import com.weltalor.photocutx.view.LoadingDialog;

public final class SaveErasedTask extends AsyncTask<Void, Void, Boolean> {

    final EdiActivity activity;
    LoadingDialog loadingDialog;

    public SaveErasedTask(EdiActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        super.onPreExecute();
    }

    @Override
    protected final Boolean doInBackground(Void... nothing) {
        BitmapFiles.deleteFile(activity, "erased.bitmapbytes");

        byte[] bytes = BitmapFiles.bitmapToBytes(activity.currentBitmap);

        boolean result = BitmapFiles.writeBytes(activity, "erased.bitmapbytes", bytes);

        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // On a failed write no screen opens, so the dialog is dismissed and the user stays on the
        // editor.
        if (result) {
            Intent intent = new Intent(activity, EdgActivity.class);

            AppHelper.setCachedData(activity.imageBytes);

            intent.setData(activity.inputUri);

            activity.interstitialAd.openIntent(intent, true);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onPostExecute(result);
    }
}
