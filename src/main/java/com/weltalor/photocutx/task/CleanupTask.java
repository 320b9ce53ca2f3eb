/*
 * Resets the extractor tool in the background. It deletes stored extractor undo files until only
 * the last list entry remains, deletes every redo file, recycles the extraction source bitmap and
 * clears the marker canvas. extractorButton is disabled before the work starts, then re-enabled on
 * the main thread after the undo buttons are refreshed.
 */
package com.weltalor.photocutx.task;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;

public final class CleanupTask extends AsyncTask<Void, Void, Void> {
    final EdiActivity activity;

    public CleanupTask(EdiActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(Void... parameters) {
        // Removing from the front until one entry remains keeps the list's last entry, and that
        // entry's file stays on disk.
        while (this.activity.extractorUndoList.size() > 1) {
            BitmapFiles.deleteFile(this.activity, this.activity.extractorUndoList.get(0));
            this.activity.extractorUndoList.remove(0);
        }
        while (this.activity.extractorRedoList.size() > 0) {
            BitmapFiles.deleteFile(this.activity, this.activity.extractorRedoList.get(0));
            this.activity.extractorRedoList.remove(0);
        }
        if (this.activity.extractSourceBitmap != null) {
            this.activity.extractSourceBitmap.recycle();
            this.activity.extractSourceBitmap = null;
        }
        // CLEAR mode makes every marker pixel transparent; the colour argument has no effect under
        // this mode.
        this.activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        this.activity.updateExtractorUndoButtons(true);
        this.activity.extractorButton.setEnabled(true);
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        this.activity.extractorButton.setEnabled(false);
        super.onPreExecute();
    }
}
