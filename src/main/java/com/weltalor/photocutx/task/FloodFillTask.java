/*
 * Runs the native flood fill on a rectangle of currentBitmap in the background while a loading
 * dialog is shown. On the main thread it then redraws the eraser view, saves an eraser undo state
 * and sets autoPending.
 */
package com.weltalor.photocutx.task;

import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.view.LoadingDialog;

/**
 * Flood-fills the region of currentBitmap at (leftX, topY) of size width x height from the seed
 * (seedX, seedY), using the native fill.
 */
public final class FloodFillTask extends AsyncTask<Void, Void, Void> {
    final EdiActivity activity;

    final int width;
    final int seedY;
    final int topY;
    final int seedX;
    final int leftX;
    final int height;

    LoadingDialog dialog;

    public FloodFillTask(EdiActivity activity, int width, int seedY, int topY, int seedX, int leftX, int height) {
        this.activity = activity;
        this.width = width;
        this.seedY = seedY;
        this.topY = topY;
        this.seedX = seedX;
        this.leftX = leftX;
        this.height = height;
    }

    @Override
    protected final Void doInBackground(Void... parameters) {
        // Seed index relative to the extracted region
        int offset = width * (seedY - topY) + (seedX - leftX);
        // Only the rectangle is copied, with a stride equal to width, so region pixel (x, y) sits
        // at y * width + x.
        int[] pixels = new int[width * height];
        activity.currentBitmap.getPixels(pixels, 0, width, leftX, topY, width, height);
        // The fill changes the array in place and gets autoThreshold truncated to int. The changed
        // pixels are written back to the same rectangle on the next line.
        activity.eraserActivity.nativeFloodFill(pixels, width, height, offset, (int) activity.autoThreshold);
        activity.currentBitmap.setPixels(pixels, 0, width, leftX, topY, width, height);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }
        // The undo state is saved only after the filled pixels are back in currentBitmap.
        activity.saveEraserState();
        activity.autoPending = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        this.dialog = new LoadingDialog(this.activity);
        this.dialog.show();
        super.onPreExecute();
    }
}
