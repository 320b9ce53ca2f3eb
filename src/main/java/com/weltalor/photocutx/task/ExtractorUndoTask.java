/*
 * Extractor undo. onPreExecute shows a dialog that can't be cancelled. doInBackground decodes the
 * stored state for key; if that worked, it caches it, repaints extractorCanvas and calls
 * runWaterShed. onPostExecute moves the head of extractorUndoList to the front of
 * extractorRedoList, then redraws, dismisses the dialog and refreshes the buttons. key picks what
 * is drawn, while the entry moved is the current head, which may be a different key.
 */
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
public final class ExtractorUndoTask extends AsyncTask<Void, Void, Bitmap> {

    final EdiActivity activity;
    final String key;
    LoadingDialog loadingDialog;

    public ExtractorUndoTask(EdiActivity activity, String key) {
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
        // Runs off the UI thread, so the canvas and watershed below are touched from the
        // background thread. A state that can't be read is skipped.
        byte[] bytes = BitmapFiles.readBytes(activity, key);

        Bitmap bitmap = BitmapFiles.bytesToBitmap(bytes);
        if (bitmap == null) {
            return null;
        }

        // The cache holds key's bitmap before the canvas is repainted from that same object.
        activity.cache.put(key, bitmap);

        // Mode.CLEAR sets every pixel transparent whatever the colour, so nothing of the previous
        // state remains before drawing.
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.extractorCanvas.drawBitmap(bitmap, 0, 0, null);

        activity.runWaterShed();
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        // The lists change on the UI thread, which reads them. Precondition: extractorUndoList is
        // non-empty; get(0) throws otherwise. Because first sits at index 0, remove(first) drops
        // that same entry.
        if (bitmap != null) {
            String first = activity.extractorUndoList.get(0);
            activity.extractorRedoList.add(0, first);
            activity.extractorUndoList.remove(first);
        }
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Refreshed even after a failed decode, when the lists are unchanged.
        activity.updateExtractorUndoButtons(true);

        super.onPostExecute(bitmap);
    }
}
