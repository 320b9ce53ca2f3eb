/*
 * Loads the erased image from "erased.bitmapbytes" into EdgActivity in the background. It makes
 * originalBitmap and a resultBitmap copy, then calls applySmoothing. On success the result is
 * shown in the eraser view with a fade-in. On failure, or when there is no eraser view, the
 * activity finishes. The image and text views passed in become clickable when the fade ends.
 */
package com.weltalor.photocutx.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltalor.photocutx.page.EdgActivity;
import com.weltalor.photocutx.view.LoadingDialog;

public final class LoadErasedTask extends AsyncTask<String, Void, Boolean> {
    final EdgActivity activity;
    final ImageView imageView;
    final TextView textView;

    LoadingDialog dialog;

    public LoadErasedTask(EdgActivity activity, ImageView imageView, TextView textView) {
        this.activity = activity;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    protected final Boolean doInBackground(String... parameters) {
        // A missing, unreadable or malformed file gives a null bitmap, and the task returns false.
        byte[] data = BitmapFiles.readBytes(this.activity, "erased.bitmapbytes");
        Bitmap bitmap = BitmapFiles.bytesToBitmap(data);
        if (bitmap != null) {
            // Both fields get their own mutable copies, so changes to resultBitmap leave
            // originalBitmap as it was.
            this.activity.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.activity.resultBitmap = this.activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.activity.applySmoothing();
            // Both fields are checked after applySmoothing has run.
            if (this.activity.originalBitmap != null && this.activity.resultBitmap != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The dialog is dismissed before the view is shown or the activity finishes.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (result && this.activity.eraserView != null) {
            this.activity.eraserView.setBitmap(this.activity.resultBitmap);
            this.activity.eraserView.invalidate();
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.activity.eraserView, View.ALPHA, 0.0f, 1.0f);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (LoadErasedTask.this.imageView != null) {
                        LoadErasedTask.this.imageView.setClickable(true);
                    }
                    if (LoadErasedTask.this.textView != null) {
                        LoadErasedTask.this.textView.setClickable(true);
                    }
                }
            });
            animator.start();
        } else {
            this.activity.finish();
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
