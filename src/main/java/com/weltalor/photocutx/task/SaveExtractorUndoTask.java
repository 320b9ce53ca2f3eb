/*
 * Writes one extractor undo snapshot to its file in the background, discards the redo history and
 * trims the undo list toward maxUndoSteps. The undo buttons are then refreshed on the main thread.
 */
package com.weltalor.photocutx.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;

public final class SaveExtractorUndoTask extends AsyncTask<Void, Void, Void> {
    final EdiActivity activity;
    final Bitmap bitmap;
    final String path;

    public SaveExtractorUndoTask(EdiActivity activity, Bitmap bitmap, String path) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    protected final Void doInBackground(Void... parameters) {
        BitmapFiles.writeBytes(this.activity, path, BitmapFiles.bitmapToBytes(this.bitmap));

        // Saving a new state deletes every redo file and its list entry.
        while (this.activity.extractorRedoList.size() > 0) {
            BitmapFiles.deleteFile(this.activity, this.activity.extractorRedoList.get(0));
            this.activity.extractorRedoList.remove(0);
        }
        // Drop the second-to-last entry so the oldest state is kept
        while (this.activity.extractorUndoList.size() > this.activity.maxUndoSteps && this.activity.extractorUndoList.size() > 3) {
            int index = this.activity.extractorUndoList.size() - 2;
            BitmapFiles.deleteFile(this.activity, this.activity.extractorUndoList.get(index));
            this.activity.extractorUndoList.remove(index);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        this.activity.updateExtractorUndoButtons(true);
        super.onPostExecute(result);
    }
}
