/*
 * Extractor redo. Unlike the eraser tasks, doInBackground itself caches the decoded state,
 * repaints extractorCanvas and calls runWaterShed, all off the UI thread. onPostExecute only moves
 * key from the redo list to the front of the undo list, redraws the eraser view, dismisses the
 * dialog and refreshes the buttons. A null decode skips every change except the dialog and the
 * buttons.
 */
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
public final class ExtractorRedoTask extends AsyncTask<Void, Void, Bitmap> {

    final EdiActivity activity;
    final String key;
    LoadingDialog loadingDialog;

    public ExtractorRedoTask(EdiActivity activity, String key) {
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
    protected final Bitmap doInBackground(Void... none) {
        byte[] bytes = BitmapFiles.readBytes(activity, key);

        Bitmap bitmap = BitmapFiles.bytesToBitmap(bytes);
        // A state that can't be read is skipped.
        if (bitmap == null) {
            return null;
        }

        // Caches the decoded bitmap under its key so later steps can reuse it.
        activity.cache.put(key, bitmap);

        // Mode.CLEAR ignores the colour and makes every pixel transparent. Without it, the
        // previous state would show through the transparent parts of this one.
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.extractorCanvas.drawBitmap(bitmap, 0, 0, null);

        // Called only after the canvas holds the restored state, and only when a state was
        // decoded.
        activity.runWaterShed();
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        // Key goes to the front of the undo list, on the UI thread, which reads the lists. Remove
        // takes out only its first match in the redo list.
        if (bitmap != null) {
            activity.extractorUndoList.add(0, key);
            activity.extractorRedoList.remove(key);
        }
        // The redraw runs on the UI thread here, since the canvas was changed in the background.
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Refreshed on every outcome, so the buttons match the lists whether or not they changed.
        activity.updateExtractorUndoButtons(true);

        super.onPostExecute(bitmap);
    }
}
