/*
 * Eraser undo. A dialog shows on the UI thread, the bytes for key are read and decoded in the
 * background, and then the UI thread updates the cache, canvas and view and moves a list entry.
 * key decides which picture is drawn. The entry moved to redo is whatever heads eraserUndoList, so
 * the two can differ.
 */
package com.weltalor.photocutx.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.view.LoadingDialog;

/**
 * Loads the eraser bitmap for key. The canvas and lists change only after a successful decode.
 */
public final class EraserUndoTask extends AsyncTask<Void, Void, Bitmap> {

    final EdiActivity activity;
    final String key;
    LoadingDialog loadingDialog;

    public EraserUndoTask(EdiActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    protected final void onPreExecute() {
        // Built in onPreExecute, so the dialog is made on the UI thread before the background step
        // starts.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        super.onPreExecute();
    }

    @Override
    protected final Bitmap doInBackground(Void... none) {
        byte[] bytes = BitmapFiles.readBytes(activity, key);

        Bitmap bitmap = BitmapFiles.bytesToBitmap(bytes);

        return bitmap;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        // A null decode leaves canvas and lists unchanged, but the dialog is still dismissed and
        // the buttons refreshed.
        if (bitmap != null) {
            activity.cache.put(key, bitmap);
            // Mode.CLEAR makes every pixel transparent whatever colour is passed, so the drawn
            // state doesn't blend with the old one.
            activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            activity.eraserCanvas.drawBitmap(bitmap, 0, 0, null);
            activity.eraserView.invalidate();

            // Precondition: eraserUndoList is non-empty. Its head moves to the front of
            // eraserRedoList.
            String lastKey = activity.eraserUndoList.get(0);
            activity.eraserRedoList.add(0, lastKey);
            // remove by value drops the first equal string. Because lastKey came from index 0,
            // that is the head itself.
            activity.eraserUndoList.remove(lastKey);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        activity.updateEraserUndoButtons(true);

        super.onPostExecute(bitmap);
    }
}
