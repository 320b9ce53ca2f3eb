/*
 * Reruns the watershed on EdiActivity off the main thread while a loading dialog is shown, then
 * redraws the eraser view and dismisses the dialog.
 */
package com.weltalor.photocutx.task;

import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.view.LoadingDialog;

public final class RefreshTask extends AsyncTask<Void, Void, Boolean> {
    final EdiActivity activity;

    LoadingDialog dialog;

    public RefreshTask(EdiActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... parameters) {
        // runWaterShed runs on a worker thread here. The view redraw is left to onPostExecute,
        // which runs on the main thread.
        return this.activity.runWaterShed();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (this.activity.eraserView != null) {
            this.activity.eraserView.invalidate();
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        this.dialog = new LoadingDialog(this.activity);
        this.dialog.show();
        super.onPreExecute();
    }
}
