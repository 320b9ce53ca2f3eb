/*
 * Runs EdgActivity.applySmoothing on a background thread. A dialog opens in onPreExecute, the
 * pixel pass runs in doInBackground, and onPostExecute redraws the eraser view and closes the
 * dialog. Each slider release starts a new instance.
 */
package com.weltalor.photocutx.task;

import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdgActivity;
import com.weltalor.photocutx.view.LoadingDialog;

/**
 * Runs applySmoothing off the UI thread behind a loading dialog.
 */
public final class SmoothingTask extends AsyncTask<Void, Void, Void> {
    final EdgActivity activity;
    LoadingDialog dialog;

    public SmoothingTask(EdgActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(Void... parameters) {
        this.activity.applySmoothing();
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (this.activity.eraserView != null) {
            // The redraw happens here because view calls must run on the UI thread.
            this.activity.eraserView.invalidate();
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // The dialog can't be cancelled, so the user waits for the pass to finish.
        this.dialog = new LoadingDialog(this.activity);
        this.dialog.show();
        super.onPreExecute();
    }
}
