/*
 * Encodes a cropped bitmap off the UI thread and hands it to the editor screen. The caller passes
 * the Bitmap as the first execute argument. onPreExecute shows a loading dialog, and
 * doInBackground stores the PNG bytes with AppHelper.setCachedData. onPostExecute then runs back
 * on the UI thread, dismisses the dialog, and either opens EdiActivity with the crop URI or shows
 * an error and returns to MainActivity.
 */
package com.weltalor.photocutx.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.page.CrActivity;
import com.weltalor.photocutx.page.EdiActivity;
import com.weltalor.photocutx.page.MainActivity;
import com.weltalor.photocutx.util.AppHelper;
import com.weltalor.photocutx.view.LoadingDialog;

import java.io.ByteArrayOutputStream;

public class CropResultTask extends AsyncTask<Object, Object, Boolean> {

    CrActivity activity;
    LoadingDialog loadingDialog;

    public CropResultTask(CrActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Only params[0] is read, and an argument that is not a Bitmap throws ClassCastException
        // here.
        Bitmap cropResult = (Bitmap) params[0];

        if (cropResult == null) {
            return false;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value of 100 does not change the output.
        cropResult.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        AppHelper.setCachedData(outputStream.toByteArray());

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (result) {
            Intent intent = new Intent(activity, EdiActivity.class);
            intent.setData(activity.cropUri);
            activity.interstitial.openIntent(intent, true);
        } else {
            Toast.makeText(activity, activity.getString(R.string.pic_error), Toast.LENGTH_LONG).show();
            activity.interstitial.openActivity(MainActivity.class, true);
        }

        super.onPostExecute(result);
    }
}
