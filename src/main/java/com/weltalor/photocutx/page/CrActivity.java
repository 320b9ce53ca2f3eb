/*
 * Preview for a picked picture. onCreate decodes the content URI from the launching intent once
 * and shows the bitmap. The done button passes that same bitmap to CropResultTask. The
 * interstitial is made here and released in onDestroy.
 */
package com.weltalor.photocutx.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.ads.InterstitialAd;
import com.weltalor.photocutx.task.CropResultTask;

import java.io.InputStream;

/**
 * Shows the picked picture; done hands it to the editor through CropResultTask.
 */
public class CrActivity extends AppCompatActivity {
    public Uri cropUri;
    public InterstitialAd interstitial;
    Bitmap picture;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cr);
        cropUri = getIntent().getData();
        interstitial = new InterstitialAd(this, "cropInt");
        // A URI that gives no decodable image leaves the picture null, which CropResultTask
        // reports.
        try (InputStream stream = getContentResolver().openInputStream(cropUri)) {
            picture = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            // A failed open or decode lands here. try-with-resources has already closed the stream
            // if it was opened.
            picture = null;
        }
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(picture);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each tap starts a new task with the bitmap decoded in onCreate, so repeated taps
                // start repeated tasks.
                new CropResultTask(CrActivity.this).execute(picture);
            }
        });
    }

    @Override
    protected void onDestroy() {
        interstitial.destroy();
        super.onDestroy();
    }
}
