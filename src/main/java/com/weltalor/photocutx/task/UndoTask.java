package com.weltalor.photocutx.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.view.LoadingDialog;

/**
 * Restores the bitmap for key into the extractor canvas and makes key the newest undo entry.
 */
public final class UndoTask extends AsyncTask<Void, Void, Void> {

    final EdiActivity activity;
    final String key;
    LoadingDialog loadingDialog;

    public UndoTask(EdiActivity activity, String key) {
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
        byte[] bytes = BitmapFiles.readBytes(activity, key);

        Bitmap bitmap = BitmapFiles.bytesToBitmap(bytes);

        // Caches the decoded bitmap under its key so later steps can reuse it.
        activity.cache.put(key, bitmap);

        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.extractorCanvas.drawBitmap(bitmap, 0, 0, null);

        // Key goes to the front of the undo list. Remove takes out only its first match in the
        // redo list.
        activity.extractorUndoList.add(0, key);
        activity.extractorRedoList.remove(key);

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
