/*
 * Edge screen. LoadErasedTask starts from onCreate and enables back and done. Each release of the
 * smoothing slider runs SmoothingTask, which calls applySmoothing on a background thread to
 * rebuild resultBitmap from originalBitmap; done runs SaveBitmapTask. applySmoothing reads
 * originalBitmap and writes into resultBitmap, so both must be set before the slider is first
 * released, with resultBitmap mutable and at least as large.
 */
package com.weltalor.photocutx.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.ads.InterstitialAd;
import com.weltalor.photocutx.task.LoadErasedTask;
import com.weltalor.photocutx.task.SaveBitmapTask;
import com.weltalor.photocutx.task.SmoothingTask;
import com.weltalor.photocutx.view.EraserView;

/**
 * Edge screen: smooths the cut edge of the erased picture, then saves it.
 */
public class EdgActivity extends AppCompatActivity {
    public EraserView eraserView;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public InterstitialAd interstitial;
    SeekBar smoothSeekBar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edg);
        interstitial = new InterstitialAd(this, "edgeInt");
        eraserView = (EraserView) findViewById(R.id.erImageView);
        smoothSeekBar = (SeekBar) findViewById(R.id.smoothSeekBar);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView done = (TextView) findViewById(R.id.done);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new SaveBitmapTask(EdgActivity.this).execute();
            }
        });
        // LoadErasedTask makes both clickable once the picture has faded in.
        back.setClickable(false);
        done.setClickable(false);
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Smoothing runs once per release, not on every progress change, so a drag costs
                // one pass.
                new SmoothingTask(EdgActivity.this).execute();
            }
        });
        new LoadErasedTask(this, back, done).execute();
    }

    /**
     * Back to the editor with the same picture; SaveErasedTask cached its bytes for that.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EdiActivity.class);
        intent.setData(getIntent().getData());
        interstitial.openIntent(intent, true);
    }

    /**
     * Makes resultBitmap from originalBitmap: each pixel's alpha becomes the lower of its own and
     * the mean alpha of the square around it of the slider's radius (0 leaves it unchanged).
     */
    public void applySmoothing() {
        // The slider's progress is the box radius in pixels. Radius r covers a (2r+1)-wide square,
        // clipped at the picture edges.
        int radius = smoothSeekBar.getProgress();
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];
        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            // Box sums of alpha: first along each row, then those along each column.
            int[] rows = new int[width * height];
            // One prefix array serves both rows and columns, so it is sized for the longer side.
            // prefix[0] stays 0 because only index i+1 is ever written.
            int[] prefix = new int[Math.max(width, height) + 1];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Alpha is the top byte of the ARGB int. Shifting with >>> keeps it in 0..255.
                    prefix[x + 1] = prefix[x] + (pixels[y * width + x] >>> 24);
                }
                for (int x = 0; x < width; x++) {
                    // Example: radius 2 and x 0 give prefix[3] - prefix[0]. That sums the alpha of
                    // x 0..2, three pixels rather than five, because the window is clipped.
                    rows[y * width + x] = prefix[Math.min(width, x + radius + 1)] - prefix[Math.max(0, x - radius)];
                }
            }
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // rows already holds each pixel's horizontal window sum, so summing rows down
                    // the column gives the full box sum.
                    prefix[y + 1] = prefix[y] + rows[y * width + x];
                }
                // Width of the clipped window. Multiplied by the clipped height, it makes the
                // divisor the true pixel count of the box.
                int columns = Math.min(width, x + radius + 1) - Math.max(0, x - radius);
                for (int y = 0; y < height; y++) {
                    int top = Math.max(0, y - radius);
                    int bottom = Math.min(height, y + radius + 1);
                    // Integer mean, rounded down. Example: a corner pixel at radius 1 has a 2 x 2
                    // box; alphas 255, 255, 255 and 0 sum to 765, so the mean is 191.
                    int mean = (prefix[bottom] - prefix[top]) / ((bottom - top) * columns);
                    int pixel = pixels[y * width + x];
                    // Taking the lower alpha only ever makes pixels more transparent. Pixels
                    // inside fully opaque areas stay 255, already transparent ones stay
                    // transparent, and only the rim fades. The colour bits are kept.
                    pixels[y * width + x] = Math.min(pixel >>> 24, mean) << 24 | (pixel & 0xFFFFFF);
                }
            }
        }
        // This also runs for radius 0 and copies the original unchanged, so resultBitmap always
        // matches the current slider.
        resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Override
    protected void onDestroy() {
        interstitial.destroy();
        super.onDestroy();
    }
}
