package com.weltalor.photocutx.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.view.LoadingDialog;

/**
 * Restores a stored bitmap into the extractor canvas and moves the newest undo key to the front of
 * the redo list.
 */
public final class RedoTask extends AsyncTask<Void, Void, Void> {

    final EdiActivity activity;
    final String key;
    LoadingDialog loadingDialog;

    public RedoTask(EdiActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    protected final void onPreExecute() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        super.onPreExecute();
    }

    @Override
    protected final Void doInBackground(Void... none) {
        // Runs off the UI thread, so the canvas, lists and watershed below are touched from the
        // background thread.
        byte[] bytes = BitmapFiles.readBytes(activity, key);

        Bitmap bitmap = BitmapFiles.bytesToBitmap(bytes);

        activity.cache.put(key, bitmap);

        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.extractorCanvas.drawBitmap(bitmap, 0, 0, null);

        // Precondition: extractorUndoList is non-empty; get(0) throws otherwise. Because first
        // sits at index 0, remove(first) drops that same entry.
        String first = activity.extractorUndoList.get(0);
        activity.extractorRedoList.add(0, first);
        activity.extractorUndoList.remove(first);

        activity.runWaterShed();
        return null;
    }

    @Override
    protected final void onPostExecute(Void nothing) {
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        activity.updateExtractorUndoButtons(true);

        super.onPostExecute(nothing);
    }
}
