/*
 * Exports EdgActivity.resultBitmap as a PNG into a Pictures subfolder, registers it with
 * MediaStore, and on success increments a stored rating event counter. The PNG is written through
 * CountingOutputStream. Its ProgressForwarder listener calls reportProgress, which publishes to
 * onProgressUpdate to drive the dialog's progress bar. On success the returned absolute path is
 * used to open SavActivity through the activity's interstitial.
 */
package com.weltalor.photocutx.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.page.EdgActivity;
import com.weltalor.photocutx.page.SavActivity;
import com.weltalor.photocutx.util.CountingOutputStream;
import com.weltalor.photocutx.view.LoadingDialog;

import java.io.File;

public final class SaveBitmapTask extends AsyncTask<String, Integer, String> {
    final EdgActivity activity;

    LoadingDialog dialog;

    public SaveBitmapTask(EdgActivity activity) {
        this.activity = activity;
    }

    private String saveToGallery() {
        String fileName = null;
        try {
            // The folder name comes from resources. The mkdirs result is ignored, so a folder that
            // can't be made shows up as an exception when the file is opened.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (String) this.activity.getResources().getText(R.string.save_directory));
            directory.mkdirs();
            File file = new File(directory, System.currentTimeMillis() + ".png");
            // The progress maximum is half the bitmap's byte count: a 1000x1000 bitmap at 4 bytes
            // per pixel gives 4,000,000 / 2 = 2,000,000.
            int max = this.activity.resultBitmap.getByteCount() / 2;
            // try-with-resources closes the stream before MediaStore is told about the file, so
            // lastModified reflects the finished write.
            try (CountingOutputStream stream = new CountingOutputStream(file)) {
                stream.listener = new ProgressForwarder(this, max);
                this.activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            }
            ContentResolver resolver = this.activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fileName = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        if (fileName != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
            // The count starts from 0 when the key is not yet stored.
            int ratingCount = preferences.getInt("KEY_OF_RATING_EVENT_COUNT", 0) + 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("KEY_OF_RATING_EVENT_COUNT", ratingCount);
            editor.apply();
        }
        return fileName;
    }

    /**
     * Called on the worker thread. publishProgress passes both values to onProgressUpdate on the
     * main thread.
     */
    public void reportProgress(int position, int max) {
        publishProgress(new Integer[]{position, max});
    }

    @Override
    protected String doInBackground(String... parameters) {
        return this.saveToGallery();
    }

    @Override
    protected final void onPostExecute(String fileName) {
        if (fileName != null) {
            Intent intent = new Intent(this.activity, SavActivity.class);
            // The data URI is the plain absolute path parsed as a Uri.
            intent.setData(Uri.parse(fileName));
            this.activity.interstitial.openIntent(intent, true);
            this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onPostExecute(fileName);
    }

    @Override
    protected final void onPreExecute() {
        this.dialog = new LoadingDialog(this.activity);
        this.dialog.show();
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
        LoadingDialog loadingDialog = this.dialog;
        // values[0] is the position and values[1] the maximum, in the order reportProgress
        // publishes them.
        int progress = values[0];
        int max = values[1];
        // A maximum below 2 means no meaningful progress to show
        if (max < 2) {
            loadingDialog.progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        loadingDialog.progressBar.setVisibility(View.VISIBLE);
        loadingDialog.progressBar.setMax(max);
        loadingDialog.progressBar.setProgress(progress);
    }
}
