/*
 * Decodes the chosen image bytes off the main thread and builds all editor state on EdiActivity:
 * the original and working bitmaps, the repair and marker layers with their canvases, seeded
 * eraser and extractor undo histories, and the undo limit. onPreExecute shows a loading dialog.
 * onPostExecute either passes the bitmaps to the eraser view and fades it in, or finishes the
 * activity on failure. The image bytes must be the first execute parameter.
 */
package com.weltalor.photocutx.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.view.LoadingDialog;

public final class DecodeImageTask extends AsyncTask<byte[], Void, Boolean> {
    final EdiActivity activity;

    LoadingDialog dialog;

    public DecodeImageTask(EdiActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false for null input, bytes that don't decode, or any exception during setup.
     * Returns true when both the original and working bitmaps are set.
     */
    private Boolean decodeAndPrepare(byte[] parameter) {
        try {
            if (parameter == null) {
                return false;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(parameter, 0, parameter.length);
            // Timing starts after decoding, so only the setup time counts toward the minimum
            // display time below.
            long startTime = System.currentTimeMillis();
            if (bitmap == null) {
                return false;
            }
            // A later exception yields false, so a half-built editor is not reported as ready.
            this.activity.originalBitmap = bitmap;
            this.activity.imageWidth = this.activity.originalBitmap.getWidth();
            this.activity.imageHeight = this.activity.originalBitmap.getHeight();
            // currentBitmap is a mutable copy drawn through eraserCanvas, so edits go to it while
            // originalBitmap keeps the decoded pixels.
            this.activity.currentBitmap = Bitmap.createBitmap((int) this.activity.imageWidth, (int) this.activity.imageHeight, Bitmap.Config.ARGB_8888);
            this.activity.eraserCanvas = new Canvas(this.activity.currentBitmap);
            this.activity.eraserCanvas.drawBitmap(this.activity.originalBitmap, 0.0f, 0.0f, null);
            // The undo history is seeded with the decoded image, held in the cache and the file
            // "cropped.bitmapbytes", which undo reads once the cache has dropped it.
            this.activity.eraserUndoList.add(0, "cropped.bitmapbytes");
            this.activity.cache.put("cropped.bitmapbytes", bitmap);
            BitmapFiles.writeBytes(this.activity, "cropped.bitmapbytes", BitmapFiles.bitmapToBytes(bitmap));
            this.activity.repairBitmap = Bitmap.createBitmap((int) this.activity.imageWidth, (int) this.activity.imageHeight, Bitmap.Config.ARGB_8888);
            this.activity.repairCanvas = new Canvas(this.activity.repairBitmap);
            this.activity.extractorBitmap = Bitmap.createBitmap((int) this.activity.imageWidth, (int) this.activity.imageHeight, Bitmap.Config.ARGB_8888);
            this.activity.extractorCanvas = new Canvas(this.activity.extractorBitmap);
            // If the extractor history is not empty, its first entry is restored into the new
            // marker layer. If it is empty, it is seeded with a blank state.
            if (this.activity.extractorUndoList.size() > 0) {
                String path = this.activity.extractorUndoList.get(0);
                byte[] data = BitmapFiles.readBytes(this.activity, path);
                Bitmap bitmap1 = BitmapFiles.bytesToBitmap(data);
                // A state that can't be read is skipped, and the marker layer starts blank.
                if (bitmap1 != null) {
                    this.activity.cache.put(path, bitmap1);
                    this.activity.extractorCanvas.drawBitmap(bitmap1, 0.0f, 0.0f, null);
                }
            } else {
                // The blank layer is copied so the cached undo state does not change when the
                // marker canvas is drawn on.
                Bitmap bitmap1 = this.activity.extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
                String path = BitmapFiles.newUndoFileName();
                this.activity.cache.put(path, bitmap1);
                this.activity.extractorUndoList.add(0, path);
                BitmapFiles.writeBytes(this.activity, path, BitmapFiles.bitmapToBytes(bitmap1));
            }
            // When the extractor is the selected tool, a copy of the working image is taken and
            // the watershed runs at once, before the view is shown.
            if (this.activity.eraserButtonId == R.id.extractor) {
                this.activity.extractSourceBitmap = this.activity.currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.activity.runWaterShed();
            }
            // Gives the size of one image state in KB. It is at least 1 so the division below
            // can't divide by zero.
            long size = this.activity.originalBitmap.getByteCount() / 1024L;
            long maxSize = Math.max(size, 1);
            long availableSize = BitmapFiles.getAvailableKiloBytes(this.activity);
            // Undo/redo history limit derived from free storage, clamped to [5, 200]
            this.activity.maxUndoSteps = availableSize / maxSize / 3;
            this.activity.maxUndoSteps = Math.max(this.activity.maxUndoSteps, 5);
            this.activity.maxUndoSteps = Math.min(this.activity.maxUndoSteps, 200);
            long elapsed = System.currentTimeMillis() - startTime;
            // Keeps the loading dialog up for at least 500 ms: if setup took 120 ms, the thread
            // sleeps 380 ms more.
            if (elapsed < 500) {
                try {
                    Thread.sleep(500 - elapsed);
                } catch (InterruptedException ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return this.activity.originalBitmap != null && this.activity.currentBitmap != null;
    }

    @Override
    protected Boolean doInBackground(byte[]... parameters) {
        // Only the first byte array passed to execute is used.
        return this.decodeAndPrepare(parameters[0]);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // A null eraserView is handled like a failure and finishes the activity.
        if (result && this.activity.eraserView != null) {
            this.activity.updateEraserUndoButtons(true);
            this.activity.updateExtractorUndoButtons(true);
            this.activity.eraserView.setBitmap(this.activity.currentBitmap);
            this.activity.eraserView.setOriginalBitmap(this.activity.originalBitmap);
            this.activity.eraserView.setMarkerBitmap(this.activity.extractorBitmap);
            this.activity.eraserView.invalidate();
            this.activity.selectTool(this.activity.eraserButtonId, this.activity.extractorButtonId);
            // The view fades in over 500 ms. The back and done views are made clickable only when
            // the fade ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.activity.eraserView, View.ALPHA, 0.0f, 1.0f);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (DecodeImageTask.this.activity.backView != null) {
                        DecodeImageTask.this.activity.backView.setClickable(true);
                    }
                    if (DecodeImageTask.this.activity.doneView != null) {
                        DecodeImageTask.this.activity.doneView.setClickable(true);
                    }
                }
            });
            animator.start();
        } else {
            this.activity.finish();
        }
        // The dialog is dismissed in both branches.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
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
