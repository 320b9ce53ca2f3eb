/*
 * Eraser redo in three steps. onPreExecute shows a dialog. doInBackground reads and decodes the
 * stored bytes for path, ignoring its own arguments. onPostExecute, on the UI thread, caches the
 * bitmap, repaints eraserCanvas and moves path from the redo list to the front of the undo list.
 */
package com.weltalor.photocutx.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.view.LoadingDialog;

/**
 * Redo step: loads a stored eraser state and makes it the newest undo entry.
 */
public final class EraserRedoTask extends AsyncTask<String, Void, Bitmap> {
    final EdiActivity activity;
    final String path;

    LoadingDialog dialog;

    public EraserRedoTask(EdiActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected final Bitmap doInBackground(String... parameters) {
        // Only reading and decoding happen off the UI thread; all canvas, view and list changes
        // wait for onPostExecute.
        byte[] readBytes = BitmapFiles.readBytes(this.activity, this.path);
        Bitmap bitmap = BitmapFiles.bytesToBitmap(readBytes);
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Bitmap result) {
        if (result != null) {
            // Cached under the same path string that the lists hold.
            this.activity.cache.put(path, result);
            // Clearing first keeps transparent pixels of the loaded state from showing the
            // previous image through.
            this.activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            this.activity.eraserCanvas.drawBitmap(result, 0, 0, null);
            this.activity.eraserView.invalidate();
            // Index 0 is the newest undo entry. The path moves there from the redo list.
            this.activity.eraserUndoList.add(0, this.path);
            // remove drops only the first equal string, so a path listed twice in the redo list
            // keeps one copy.
            this.activity.eraserRedoList.remove(this.path);
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Undo buttons are refreshed even when loading failed.
        this.activity.updateEraserUndoButtons(true);
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // LoadingDialog can't be cancelled, so it stays up until onPostExecute dismisses it.
        this.dialog = new LoadingDialog(this.activity);
        this.dialog.show();
        super.onPreExecute();
    }
}
