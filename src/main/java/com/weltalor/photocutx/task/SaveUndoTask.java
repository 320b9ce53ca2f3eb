/*
 * Writes one eraser undo snapshot to its file in the background, discards the eraser redo history
 * and trims the undo list toward maxUndoSteps. The eraser undo buttons are then refreshed on the
 * main thread.
 */
package com.weltalor.photocutx.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;

public final class SaveUndoTask extends AsyncTask<Void, Void, Void> {
    final EdiActivity activity;
    final Bitmap bitmap;
    final String path;

    public SaveUndoTask(EdiActivity activity, Bitmap bitmap, String path) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    protected final Void doInBackground(Void... parameters) {
        BitmapFiles.writeBytes(this.activity, path, BitmapFiles.bitmapToBytes(this.bitmap));

        // Saving a new state deletes every redo file and its list entry.
        while (this.activity.eraserRedoList.size() > 0) {
            BitmapFiles.deleteFile(this.activity, this.activity.eraserRedoList.get(0));
            this.activity.eraserRedoList.remove(0);
        }
        // Drop the second-to-last entry so the oldest (cropped) state is kept
        while (this.activity.eraserUndoList.size() > this.activity.maxUndoSteps && this.activity.eraserUndoList.size() > 3) {
            int index = this.activity.eraserUndoList.size() - 2;
            BitmapFiles.deleteFile(this.activity, this.activity.eraserUndoList.get(index));
            this.activity.eraserUndoList.remove(index);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        this.activity.updateEraserUndoButtons(true);
        super.onPostExecute(result);
    }
}
