/*
 * Runs the photo-cutout editor screen: it decodes cached image bytes in a background task, then
 * lets the user remove background pixels with an automatic similar-colour fill, a manual eraser, a
 * repair brush that paints the original back, a zoom tool, or an extractor mode. In extractor mode
 * the user paints keep and remove markers, and a native watershed call cuts the image from them.
 * Every finished stroke or fill snapshots the working bitmap into a memory cache and a
 * background-written file, and undo/redo lists of those file names drive the history buttons.
 * Those lists, the brush settings and the selected tools go into the saved-instance bundle, which
 * `initialize` reads back. Done starts `SaveErasedTask`; back asks for confirmation and then opens
 * `CrActivity` through the interstitial helper.
 */
package com.weltalor.photocutx.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handycloset.android.eraser.EraserActivity;
import com.weltalor.photocutx.R;
import com.weltalor.photocutx.ads.AdConfig;
import com.weltalor.photocutx.ads.BannerAd;
import com.weltalor.photocutx.ads.InterstitialAd;
import com.weltalor.photocutx.task.BitmapCache;
import com.weltalor.photocutx.task.BitmapFiles;
import com.weltalor.photocutx.task.CleanupTask;
import com.weltalor.photocutx.task.DecodeImageTask;
import com.weltalor.photocutx.task.DeleteFileTask;
import com.weltalor.photocutx.task.EraserRedoTask;
import com.weltalor.photocutx.task.EraserUndoTask;
import com.weltalor.photocutx.task.ExtractorRedoTask;
import com.weltalor.photocutx.task.ExtractorUndoTask;
import com.weltalor.photocutx.task.FloodFillTask;
import com.weltalor.photocutx.task.RefreshTask;
import com.weltalor.photocutx.task.SaveErasedTask;
import com.weltalor.photocutx.task.SaveExtractorUndoTask;
import com.weltalor.photocutx.task.SaveUndoTask;
import com.weltalor.photocutx.listener.EmptyClickListener;
import com.weltalor.photocutx.util.AppHelper;
import com.weltalor.photocutx.view.EraserView;

import java.util.ArrayList;

/**
 * Serves as the click listener for every tool and history button and as the touch listener for the
 * `EraserView`, and dispatches both by view id.
 */
public class EdiActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Maps snapshot file names to decoded bitmaps, so undo and redo can skip file reads when an
     * entry is still held.
     */
    public LruCache<String, Bitmap> cache;
    /**
     * Snapshot file names, newest first: entry 0 matches what is currently drawn and entry 1 is
     * the state one undo step back.
     */
    public ArrayList<String> eraserUndoList;
    /**
     * File names popped off the undo list by undo, newest first, so redo takes entry 0 back.
     */
    public ArrayList<String> eraserRedoList;
    /**
     * Same newest-first scheme as the eraser lists, but for marker-layer snapshots taken while
     * extracting.
     */
    public ArrayList<String> extractorUndoList;
    public ArrayList<String> extractorRedoList;
    /**
     * Previous cursor point in image coordinates, used as the start of the next line segment of a
     * stroke.
     */
    double lastX;
    double lastY;
    /**
     * Brush diameter in image pixels, taken as twice the cursor radius at ACTION_DOWN and kept for
     * the whole stroke.
     */
    double strokeWidth;
    /**
     * Tool ids read back from the saved bundle, or manual and keep by default; the extractor id is
     * passed into `selectTool` on every tool switch.
     */
    public int eraserButtonId;
    public int extractorButtonId;
    /**
     * Marker brush: blue, red or clearing, depending on `selectExtractorTool`.
     */
    Paint extractorPaint;
    /**
     * CLEAR transfer mode, so strokes drawn with it turn pixels fully transparent.
     */
    Paint eraserPaint;
    Paint alphaMaskPaint;
    /**
     * Opaque white brush that adds the stroke shape to the repair mask.
     */
    Paint whitePaint;
    /**
     * SRC_IN keeps the drawn source only where the destination already has alpha, which cuts the
     * original image to the mask.
     */
    Paint srcInPaint;
    Paint srcPaint;
    /**
     * Reused image-space rectangle that bounds the region the repair brush touches on each event.
     */
    Rect dirtyRect;
    /**
     * Brush width in dip, shared by the manual, repair and marker tools; the cursor radius is half
     * of it.
     */
    double eraserWidthDip;
    /**
     * Seek-bar value used by the similar-colour fill; it is stored apart from the brush width so
     * switching tools keeps both.
     */
    public double autoThreshold;
    /**
     * Image size in pixels, used as the upper clamp for `dirtyRect`.
     */
    public double imageWidth;
    public double imageHeight;
    /**
     * Unedited image: the repair brush copies from it, and leaving extractor mode shows it in the
     * view again.
     */
    public Bitmap originalBitmap;
    /**
     * Working image holding the erased result; snapshots copy it and the watershed writes into it.
     */
    public Bitmap currentBitmap;
    public Canvas eraserCanvas;
    /**
     * Scratch layer in which the repair brush builds its mask and masked copy before they go onto
     * the eraser canvas.
     */
    public Bitmap repairBitmap;
    public Canvas repairCanvas;
    /**
     * Marker layer painted in extractor mode and read as the marker array by `runWaterShed`.
     */
    public Bitmap extractorBitmap;
    public Canvas extractorCanvas;
    public Uri inputUri;
    public byte[] imageBytes;
    FrameLayout frameLayout;
    Button bgColorButton;
    public EraserView eraserView;
    LinearLayout eraserPanel;
    Button keepButton;
    Button removeButton;
    Button unselectButton;
    Button zoomButton;
    Button undoButton;
    Button redoButton;
    TextView botTitle;
    SeekBar eraserSeekBar;
    TextView sbValue;
    Button eraserUndoButton;
    Button eraserRedoButton;
    Button autoButton;
    Button manualButton;
    Button repairButton;
    Button zoomToolButton;
    public Button extractorButton;
    public ImageView backView;
    TextView titSub;
    SeekBar titSeekBar;
    public TextView doneView;
    private final String bannerPlacement = "eraserInner";
    private BannerAd bannerAd = null;
    private final String interstitialPlacement = "eraserInt";
    public InterstitialAd interstitialAd = null;
    public long maxUndoSteps = 10L;
    /**
     * While set, releasing the threshold seek bar first undoes the previous eraser step, so the
     * refill at the new threshold replaces it. It is cleared by any touch and any click other than
     * the auto button.
     */
    public boolean autoPending = false;
    /**
     * True between entering extractor mode and `exitExtractor`; it disables the eraser undo/redo
     * buttons and guards the one-time setup in `selectTool`.
     */
    boolean extracting = false;
    /**
     * Result of the last `runWaterShed`; `exitExtractor` only records an eraser snapshot when it
     * is true.
     */
    boolean watershedDone = false;
    /**
     * Set once a second pointer lands and cleared on the final ACTION_UP, so stray single-pointer
     * events after a pinch do not draw.
     */
    boolean multiTouch = false;
    /**
     * ACTION_MOVE events counted since the last ACTION_DOWN; they decide whether a stroke cut
     * short by a second finger is kept.
     */
    int moveCount = 0;
    /**
     * Keeps the decode task from being started more than once for this instance.
     */
    private boolean imageLoaded = false;
    private boolean brightBackground = true;
    /**
     * Copy of the working image taken when extractor mode is first entered; it is the pixel input
     * to the watershed and the image shown while extracting.
     */
    public Bitmap extractSourceBitmap = null;
    /**
     * Instance held only to call `nativeWaterShed`.
     */
    public EraserActivity eraserActivity = new EraserActivity();

    /**
     * Switches the extractor sub-tool for a keep, remove, unselect or zoom button id and records
     * it in `extractorButtonId`. Any other id returns early and changes nothing, not even the size
     * controls.
     */
    private void selectExtractorTool(int toolId) {
        boolean enabled;
        if (toolId == this.keepButton.getId()) {
            this.extractorButtonId = toolId;
            this.keepButton.setSelected(true);
            this.removeButton.setSelected(false);
            this.unselectButton.setSelected(false);
            this.zoomButton.setSelected(false);
            this.eraserView.setMode(5);
            // Opaque blue marks pixels to keep.
            this.extractorPaint.setColor(Color.BLUE);
            this.extractorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Only keep turns the cursor on and remove turns it off; unselect leaves the cursor as
            // it was.
            this.eraserView.setCursorEnabled(true);
            enabled = true;
        } else if (toolId == this.removeButton.getId()) {
            this.extractorButtonId = toolId;
            this.keepButton.setSelected(false);
            this.removeButton.setSelected(true);
            this.unselectButton.setSelected(false);
            this.zoomButton.setSelected(false);
            this.eraserView.setMode(6);
            // Opaque red marks pixels to remove.
            this.extractorPaint.setColor(Color.RED);
            this.extractorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            this.eraserView.setCursorEnabled(false);
            enabled = true;
        } else if (toolId == this.unselectButton.getId()) {
            this.extractorButtonId = toolId;
            this.keepButton.setSelected(false);
            this.removeButton.setSelected(false);
            this.unselectButton.setSelected(true);
            this.zoomButton.setSelected(false);
            this.eraserView.setMode(7);
            // Clearing erases markers without touching the paint colour, so a later keep or remove
            // sets its own colour again.
            this.extractorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            enabled = true;
        } else if (toolId == this.zoomButton.getId()) {
            this.extractorButtonId = toolId;
            this.keepButton.setSelected(false);
            this.removeButton.setSelected(false);
            this.unselectButton.setSelected(false);
            this.zoomButton.setSelected(true);
            this.eraserView.setMode(8);
            // Zoom has no brush, so the size and offset controls are greyed out.
            enabled = false;
        } else {
            return;
        }
        setSizeControlsEnabled(enabled);
    }

    /**
     * Runs when stop editing is confirmed and hands the crop screen the same input URI, so the
     * user goes back to choosing a crop.
     */
    private void onStopEditingConfirmed(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(this, CrActivity.class);
        intent.setData(this.inputUri);
        this.interstitialAd.openIntent(intent, true);
    }

    /**
     * Wires views and listeners, builds the paints, restores history and tool state from the
     * bundle when one is given, and finally starts decoding. The decode comes last because the
     * task works on fields set above.
     */
    private void initialize(Bundle bundle) {
        this.inputUri = getIntent().getData();
        this.interstitialAd = new InterstitialAd(this, interstitialPlacement);
        this.bannerAd = new BannerAd((ViewGroup) findViewById(R.id.banner_holder), bannerPlacement, AdConfig.bannerSize);
        this.backView = (ImageView) findViewById(R.id.back);
        this.titSeekBar = (SeekBar) findViewById(R.id.titSeekBar);
        this.titSub = (TextView) findViewById(R.id.titSub);
        this.doneView = (TextView) findViewById(R.id.done);
        this.frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        this.bgColorButton = (Button) findViewById(R.id.bgcolor);
        this.eraserView = (EraserView) findViewById(R.id.erImageView);
        this.eraserPanel = (LinearLayout) findViewById(R.id.eraserPanel);
        this.keepButton = (Button) findViewById(R.id.keepButton);
        this.removeButton = (Button) findViewById(R.id.removeButton);
        this.unselectButton = (Button) findViewById(R.id.unselectButton);
        this.zoomButton = (Button) findViewById(R.id.zoomButton);
        this.undoButton = (Button) findViewById(R.id.undoButton);
        this.redoButton = (Button) findViewById(R.id.redoButton);
        this.botTitle = (TextView) findViewById(R.id.botTit);
        this.eraserSeekBar = (SeekBar) findViewById(R.id.eraserSeekBar);
        this.sbValue = (TextView) findViewById(R.id.sbValue);
        this.eraserUndoButton = (Button) findViewById(R.id.eraserUndo);
        this.eraserRedoButton = (Button) findViewById(R.id.eraserRedo);
        this.extractorButton = (Button) findViewById(R.id.extractor);
        this.autoButton = (Button) findViewById(R.id.auto);
        this.manualButton = (Button) findViewById(R.id.manual);
        this.repairButton = (Button) findViewById(R.id.repair);
        this.zoomToolButton = (Button) findViewById(R.id.zoom);
        this.eraserView.setOnTouchListener(this);
        this.keepButton.setOnClickListener(this);
        this.removeButton.setOnClickListener(this);
        this.unselectButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.eraserUndoButton.setOnClickListener(this);
        this.eraserRedoButton.setOnClickListener(this);
        this.extractorButton.setOnClickListener(this);
        this.autoButton.setOnClickListener(this);
        this.manualButton.setOnClickListener(this);
        this.repairButton.setOnClickListener(this);
        this.zoomToolButton.setOnClickListener(this);
        this.extractorButton.setSelected(false);
        this.autoButton.setSelected(false);
        this.manualButton.setSelected(false);
        this.repairButton.setSelected(false);
        this.zoomToolButton.setSelected(false);
        this.keepButton.setSelected(false);
        this.removeButton.setSelected(false);
        this.unselectButton.setSelected(false);
        this.zoomButton.setSelected(false);
        // Done and back start inert; nothing in this method makes them clickable again.
        this.doneView.setClickable(false);
        this.backView.setClickable(false);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EdiActivity.this.onDoneClick(view);
            }
        });
        this.bgColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EdiActivity.this.onBgToggleClick(view);
            }
        });
        this.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EdiActivity.this.onBackClick(view);
            }
        });
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EdiActivity.this.onHelpClick(view);
            }
        });
        // Defaults to the bright checkerboard unless the bundle holds a saved choice.
        this.brightBackground = true;
        if (bundle != null) {
            this.brightBackground = bundle.getBoolean("KEY_OF_IS_BRIGHT");
        }
        this.updateBackground();
        // Marker paint starts as opaque blue with SRC, so strokes replace the layer's pixels
        // instead of blending with them.
        this.extractorPaint = new Paint();
        this.extractorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        this.extractorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.extractorPaint.setStrokeJoin(Paint.Join.ROUND);
        // Anti-aliasing is off so stroke edges hold only the exact marker colour or nothing, with
        // no blended colours in between.
        this.extractorPaint.setAntiAlias(false);
        this.extractorPaint.setColor(Color.BLUE);
        // Round caps and joins make each line segment between move events join the next without
        // gaps.
        this.eraserPaint = new Paint();
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setAntiAlias(true);
        // Turns the alpha channel into a white mask that keeps each pixel's alpha
        this.alphaMaskPaint = new Paint();
        this.alphaMaskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f})));
        this.whitePaint = new Paint();
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setStrokeCap(Paint.Cap.ROUND);
        this.whitePaint.setStrokeJoin(Paint.Join.ROUND);
        this.whitePaint.setAntiAlias(true);
        this.srcInPaint = new Paint();
        this.srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.srcPaint = new Paint();
        this.srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        this.dirtyRect = new Rect();
        // The cursor offset runs from 0 to 90 dip and starts at the maximum.
        this.titSeekBar.setMax(90);
        this.titSeekBar.setProgress(90);
        this.eraserView.setCursorOffsetDip(this.titSeekBar.getProgress());
        this.titSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EdiActivity.this.eraserView.setCursorOffsetDip(progress);
                EdiActivity.this.eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Range 0–50 serves both as the brush width in dip and as the fill threshold.
        this.eraserSeekBar.setMax(50);
        this.eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same bar feeds two values: with auto selected the progress becomes the
                // threshold, otherwise it becomes the brush width. A width of 15 gives a cursor
                // radius of 7.5 dip.
                EdiActivity.this.updateSeekBarValue();
                if (EdiActivity.this.autoButton.isSelected()) {
                    EdiActivity.this.autoThreshold = progress;
                } else {
                    EdiActivity.this.eraserWidthDip = progress;
                    EdiActivity.this.eraserView.setCursorRadiusDip(EdiActivity.this.eraserWidthDip / 2.0d);
                }
                EdiActivity.this.eraserView.invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release in auto mode the fill is rerun at the cursor with the new threshold,
                // after undoing the earlier pending fill so the results do not stack.
                if (EdiActivity.this.autoButton.isSelected()) {
                    if (EdiActivity.this.autoPending) {
                        EdiActivity.this.undoEraserStep();
                    }
                    EdiActivity.this.fillAtCursor();
                }
            }
        });
        // The bitmap cache may use a quarter of the free heap
        int maxMemory = (int) ((Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / 4L);
        this.cache = new BitmapCache(this, maxMemory);
        if (bundle != null) {
            // A restored instance reuses the saved snapshot names, so the history survives
            // recreation as long as the named files are still readable.
            this.eraserUndoList = bundle.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER");
            this.eraserRedoList = bundle.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER");
        } else {
            this.eraserUndoList = new ArrayList<String>();
            this.eraserRedoList = new ArrayList<String>();
        }
        // History buttons stay disabled until something calls this method with true.
        this.updateEraserUndoButtons(false);
        if (bundle != null) {
            this.extractorUndoList = bundle.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR");
            this.extractorRedoList = bundle.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR");
        } else {
            this.extractorUndoList = new ArrayList<String>();
            this.extractorRedoList = new ArrayList<String>();
        }
        this.updateExtractorUndoButtons(false);
        // Defaults set here are overwritten by `onRestoreInstanceState`, which runs after
        // `onCreate`.
        this.eraserWidthDip = 15.0d;
        this.autoThreshold = 25.0d;
        if (bundle != null) {
            this.eraserButtonId = bundle.getInt("KEY_OF_SELECTED_ERASER_BUTTON_ID");
            this.extractorButtonId = bundle.getInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID");
        } else {
            this.eraserButtonId = this.manualButton.getId();
            this.extractorButtonId = this.keepButton.getId();
        }
        // Size controls start disabled; tool selection turns them on.
        setSizeControlsEnabled(false);
        // Decoding runs on the cached bytes from `AppHelper` and is started at most once per
        // instance.
        if (!this.imageLoaded) {
            this.imageLoaded = true;
            this.imageBytes = AppHelper.getCachedData();
            new DecodeImageTask(this).execute(this.imageBytes);
        }
    }

    private void onHelpClick(View view) {
        AppHelper.openHowToUse(this);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden marker panel takes no layout space.
     */
    private void setEraserPanelVisible(boolean visible) {
        this.eraserPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onBackClick(View view) {
        showStopEditingDialog();
    }

    /**
     * Enables or disables the seek bars together with their labels, so the label and the control
     * never disagree.
     */
    private void setSizeControlsEnabled(boolean enabled) {
        this.botTitle.setEnabled(enabled);
        this.sbValue.setEnabled(enabled);
        this.eraserSeekBar.setEnabled(enabled);
        this.titSub.setEnabled(enabled);
        this.titSeekBar.setEnabled(enabled);
    }

    private void onBgToggleClick(View view) {
        this.brightBackground = !this.brightBackground;
        updateBackground();
    }

    /**
     * Saving runs in a background task, so the UI thread is not blocked.
     */
    private void onDoneClick(View view) {
        new SaveErasedTask(this).execute(new Void[0]);
    }

    /**
     * Takes a snapshot of the marker layer after a stroke: the copy goes into the cache under a
     * new file name, that name goes to the head of the undo list, and the file is written in the
     * background. Buttons are disabled first, since they are re-enabled elsewhere.
     */
    private void saveExtractorState() {
        updateExtractorUndoButtons(false);
        // A mutable copy, so later strokes on `extractorBitmap` do not alter the stored snapshot.
        Bitmap copy = extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
        String newUndoFileName = BitmapFiles.newUndoFileName();
        if (!(copy == null || TextUtils.isEmpty(newUndoFileName))) {
            cache.put(newUndoFileName, copy);
        }
        extractorUndoList.add(0, newUndoFileName);
        new SaveExtractorUndoTask(this, copy, newUndoFileName).execute(new Void[0]);
    }

    /**
     * Redraws the newest eraser snapshot (undo entry 0), dropping any partial stroke drawn since
     * it was taken. The lists are not changed.
     */
    private void restoreEraserState() {
        if (eraserUndoList.size() > 0) {
            String str = (String) eraserUndoList.get(0);
            Bitmap bitmap = (Bitmap) cache.get(str);
            // Falls back to reading and decoding the snapshot file, and caches the result for next
            // time.
            if (bitmap == null) {
                bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.readBytes(this, str));
                if (!(bitmap == null || TextUtils.isEmpty(str))) {
                    cache.put(str, bitmap);
                }
            }
            // Clearing first matters: drawing alone would leave erased areas of the current stroke
            // in place wherever the snapshot is transparent.
            eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            eraserView.invalidate();
        }
    }

    /**
     * Same as `restoreEraserState`, but for the marker layer and its undo list.
     */
    private void restoreExtractorState() {
        if (extractorUndoList.size() > 0) {
            String str = (String) extractorUndoList.get(0);
            Bitmap bitmap = (Bitmap) cache.get(str);
            if (bitmap == null) {
                bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.readBytes(this, str));
                if (!(bitmap == null || TextUtils.isEmpty(str))) {
                    cache.put(str, bitmap);
                }
            }
            extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            eraserView.invalidate();
        }
    }

    /**
     * The frame gets the chosen checkerboard, and the toggle button shows the opposite tone as its
     * icon.
     */
    private void updateBackground() {
        Resources resources = getResources();
        if (brightBackground) {
            frameLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_bright));
            bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_dark, 0, 0);
        } else {
            frameLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_dark));
            bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_bright, 0, 0);
        }
    }

    /**
     * Starts `RefreshTask` in the background after the markers change.
     */
    private void refreshExtractorPreview() {
        new RefreshTask(this).execute(new Void[0]);
    }

    /**
     * Public counterpart of `saveExtractorState` for the working image: copy, new name at the head
     * of the undo list, cache entry, then a background file write.
     */
    public void saveEraserState() {
        updateEraserUndoButtons(false);
        Bitmap copy = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        String newUndoFileName = BitmapFiles.newUndoFileName();
        eraserUndoList.add(0, newUndoFileName);
        if (!(TextUtils.isEmpty(newUndoFileName) || copy == null)) {
            cache.put(newUndoFileName, copy);
        }
        new SaveUndoTask(this, copy, newUndoFileName).execute(new Void[0]);
    }

    /**
     * Selects a main tool by button id; `extractorToolId` only matters when the extractor itself
     * is chosen. It ends with an invalidate, so the cursor and mode change show at once.
     */
    public final void selectTool(int toolId, int extractorToolId) {
        if (toolId == extractorButton.getId()) {
            extractorButton.setSelected(true);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomToolButton.setSelected(false);
            // Setup runs only on the first entry into extractor mode; choosing extractor again
            // while already in it only reapplies the sub-tool.
            if (!extracting) {
                extracting = true;
                botTitle.setText("Marker Size");
                // `autoButton` was deselected just above, so the seek-bar listener stores this
                // progress back into `eraserWidthDip` and not into the threshold.
                eraserSeekBar.setProgress((int) eraserWidthDip);
                updateSeekBarValue();
                updateEraserUndoButtons(false);
                // The source is copied only when none exists yet, so repeated entries reuse the
                // first copy.
                if (extractSourceBitmap == null) {
                    extractSourceBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                eraserView.setOriginalBitmap(extractSourceBitmap);
            }
            setEraserPanelVisible(true);
            selectExtractorTool(extractorToolId);
        } else if (toolId == autoButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(true);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomToolButton.setSelected(false);
            botTitle.setText("Threshold of Similar Color");
            // Auto is marked selected before `setProgress`, so the listener routes the value into
            // `autoThreshold`.
            eraserSeekBar.setProgress((int) autoThreshold);
            updateSeekBarValue();
            eraserView.setMode(1);
            eraserView.setCursorEnabled(false);
            setSizeControlsEnabled(true);
            setEraserPanelVisible(false);
        } else if (toolId == manualButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(true);
            repairButton.setSelected(false);
            zoomToolButton.setSelected(false);
            botTitle.setText("Manual Size");
            eraserSeekBar.setProgress((int) eraserWidthDip);
            updateSeekBarValue();
            eraserView.setMode(2);
            eraserView.setCursorEnabled(false);
            setSizeControlsEnabled(true);
            setEraserPanelVisible(false);
        } else if (toolId == repairButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(true);
            zoomToolButton.setSelected(false);
            botTitle.setText("Repair Size");
            eraserSeekBar.setProgress((int) eraserWidthDip);
            updateSeekBarValue();
            eraserView.setMode(3);
            eraserView.setCursorEnabled(true);
            setSizeControlsEnabled(true);
            setEraserPanelVisible(false);
        } else if (toolId == zoomToolButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomToolButton.setSelected(true);
            // Zoom leaves the seek bar value alone and only disables the size controls.
            eraserView.setMode(4);
            setSizeControlsEnabled(false);
            setEraserPanelVisible(false);
        }
        eraserView.invalidate();
    }

    /**
     * With true, labels show how many steps are available: an undo list of 3 names gives "2" (the
     * head is the current state), and a redo list of 2 gives "2". Both buttons stay off while
     * extracting. With false, both are disabled and their labels are left as they were.
     */
    public void updateEraserUndoButtons(boolean enabled) {
        if (enabled) {
            if (this.eraserUndoList.size() <= 1 || this.extracting) {
                this.eraserUndoButton.setEnabled(false);
                this.eraserUndoButton.setText("Undo");
            } else {
                this.eraserUndoButton.setEnabled(true);
                this.eraserUndoButton.setText(String.valueOf(this.eraserUndoList.size() - 1));
            }
            if (this.eraserRedoList.size() <= 0 || this.extracting) {
                this.eraserRedoButton.setEnabled(false);
                this.eraserRedoButton.setText("Redo");
                return;
            }
            this.eraserRedoButton.setEnabled(true);
            this.eraserRedoButton.setText(String.valueOf(this.eraserRedoList.size()));
            return;
        }
        this.eraserUndoButton.setEnabled(false);
        this.eraserRedoButton.setEnabled(false);
    }

    /**
     * Drops the newest eraser step for good: it redraws undo entry 1, then removes entry 0 and
     * deletes its file without adding it to redo. It does nothing when only one entry exists.
     */
    public void undoEraserStep() {
        if (eraserUndoList.size() > 1) {
            String str = (String) eraserUndoList.get(1);
            Bitmap bitmap = (Bitmap) cache.get(str);
            if (bitmap == null) {
                bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.readBytes(this, str));
                if (!(bitmap == null || TextUtils.isEmpty(str))) {
                    cache.put(str, bitmap);
                }
            }
            eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            new DeleteFileTask(this, (String) eraserUndoList.remove(0)).execute(new String[0]);
        }
    }

    /**
     * Same counting as the eraser version, without the extracting check, since these buttons are
     * only used inside extractor mode.
     */
    public void updateExtractorUndoButtons(boolean enabled) {
        if (enabled) {
            if (this.extractorUndoList.size() > 1) {
                this.undoButton.setEnabled(true);
                this.undoButton.setText(String.valueOf(this.extractorUndoList.size() - 1));
            } else {
                this.undoButton.setEnabled(false);
                this.undoButton.setText("Undo");
            }
            if (this.extractorRedoList.size() > 0) {
                this.redoButton.setEnabled(true);
                this.redoButton.setText(String.valueOf(this.extractorRedoList.size()));
                return;
            }
            this.redoButton.setEnabled(false);
            this.redoButton.setText("Redo");
            return;
        }
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
    }

    /**
     * Pads single digits with a space, so 7 shows as " 7" and 12 as "12", keeping the label the
     * same width.
     */
    final void updateSeekBarValue() {
        final TextView textView = sbValue;
        int progress = eraserSeekBar.getProgress();
        if (progress < 10) {
            textView.setText(" " + progress);
            return;
        }
        textView.setText(String.valueOf(progress));
    }

    /**
     * Starts the similar-colour fill at the cursor, but only when the view reports a visible
     * region.
     */
    final void fillAtCursor() {
        int cursorPointXOnImage = (int) eraserView.getCursorPointXOnImage();
        int cursorPointYOnImage = (int) eraserView.getCursorPointYOnImage();
        Rect visibleRectOnImage = eraserView.getVisibleRectOnImage();
        if (visibleRectOnImage != null) {
            int left = visibleRectOnImage.left;
            int top = visibleRectOnImage.top;
            int right = visibleRectOnImage.right;
            int bottom = visibleRectOnImage.bottom;
            int width = right - left;
            int height = bottom - top;
            // The cursor must lie at least one pixel inside the visible rectangle and on a
            // non-transparent pixel. With left 0 and right 100, x must be 1–99, and a click on an
            // already erased pixel does nothing.
            if (width != 0 && height != 0 && cursorPointXOnImage >= left + 1 && cursorPointYOnImage >= top + 1 && cursorPointXOnImage <= right - 1 && cursorPointYOnImage <= bottom - 1 && Color.alpha(currentBitmap.getPixel(cursorPointXOnImage, cursorPointYOnImage)) != 0) {
                new FloodFillTask(this, width, cursorPointYOnImage, top, cursorPointXOnImage, left, height).execute();
            }
        }
    }

    /**
     * Reads the source image and the marker layer into int arrays of width × height, runs the
     * native watershed on them, and copies the pixel array into the working image. A 1000×1000
     * image takes two arrays of a million ints each.
     */
    public final boolean runWaterShed() {
        int width = this.extractSourceBitmap.getWidth();
        int height = this.extractSourceBitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] markers = new int[width * height];
        this.extractSourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Uses the source image's size, so `extractorBitmap` must be at least that large, or
        // `getPixels` throws.
        this.extractorBitmap.getPixels(markers, 0, width, 0, 0, width, height);
        boolean nativeWaterShed = this.eraserActivity.nativeWaterShed(pixels, markers, width, height);
        // The pixel array is written back whatever the native call returned; only `watershedDone`
        // records the result.
        this.currentBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        this.watershedDone = nativeWaterShed;
        return nativeWaterShed;
    }

    /**
     * Leaves extractor mode: a successful watershed becomes one eraser snapshot, so it can be
     * undone like any stroke. The eraser history is then re-enabled and the view shows the
     * original image again before `CleanupTask` runs.
     */
    final void exitExtractor() {
        extracting = false;
        if (watershedDone) {
            watershedDone = false;
            saveEraserState();
        }
        updateEraserUndoButtons(true);
        eraserView.setOriginalBitmap(originalBitmap);
        new CleanupTask(this).execute(new Void[0]);
    }

    /**
     * Confirmation shown for both the back arrow and the back key; cancel does nothing.
     */
    public final void showStopEditingDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog))
                .setTitle(getResources().getText(R.string.dialog_title_stop_editing))
                .setMessage(getResources().getText(R.string.dialog_message_stop_editing))
                .setPositiveButton(getResources().getText(R.string.stop_editing),
                        (dialogInterface, i) -> onStopEditingConfirmed(dialogInterface, i))
                .setNegativeButton(getResources().getText(R.string.cancel), new EmptyClickListener())
                .show();
    }

    /**
     * Dispatches tool, sub-tool and history buttons by id. Undo and redo use the cache when they
     * can and hand a cache miss to a background task.
     */
    @Override
    public void onClick(View view) {
        // Any click other than auto ends the pending auto fill, so releasing the seek bar later
        // will not undo an unrelated step.
        if (view.getId() != R.id.auto) {
            autoPending = false;
        }
        switch (view.getId()) {
            case R.id.auto:
            case R.id.manual:
            case R.id.repair:
            case R.id.zoom:
                // Switching to another main tool while extracting needs `exitExtractor` first.
                // With marker history present (more than the first snapshot, or any redo) the user
                // confirms before the markers are discarded.
                if (!extracting) {
                    selectTool(view.getId(), extractorButtonId);
                    return;
                } else if (extractorUndoList.size() > 1 || extractorRedoList.size() != 0) {
                    new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog)).setTitle(getResources().getText(R.string.dialog_title_exit_extractor)).setMessage(getResources().getText(R.string.dialog_message_exit_extractor)).setPositiveButton(getResources().getText(R.string.exit_extractor), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            exitExtractor();
                            selectTool(view.getId(), extractorButtonId);
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), new EmptyClickListener()).show();
                    return;
                } else {
                    exitExtractor();
                    selectTool(view.getId(), extractorButtonId);
                    return;
                }
            // Eraser redo: the head of the redo list becomes the head of the undo list and is
            // drawn. Buttons are disabled up front so repeated taps cannot start a second load.
            case R.id.eraserRedo:
                if (eraserRedoList.size() > 0) {
                    updateEraserUndoButtons(false);
                    String str5 = (String) eraserRedoList.get(0);
                    Bitmap bitmap3 = (Bitmap) cache.get(str5);
                    if (bitmap3 == null) {
                        // On a cache miss, `EraserRedoTask` loads the file; the list moves and
                        // button updates below are not done on this path.
                        new EraserRedoTask(this, str5).execute(new String[0]);
                    } else {
                        eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        eraserCanvas.drawBitmap(bitmap3, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        eraserUndoList.add(0, str5);
                        eraserRedoList.remove(str5);
                        updateEraserUndoButtons(true);
                    }
                }
                return;
            // Eraser undo: undo entry 1 is drawn, and the current head moves to the front of the
            // redo list. A list of 1 has nothing older, so nothing happens.
            case R.id.eraserUndo:
                if (eraserUndoList.size() > 1) {
                    updateEraserUndoButtons(false);
                    String str = (String) eraserUndoList.get(1);
                    Bitmap bitmap = (Bitmap) cache.get(str);
                    if (bitmap == null) {
                        new EraserUndoTask(this, str).execute(new Void[0]);
                    } else {
                        eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        // `remove(Object)` drops the first matching name, which is the head just
                        // read.
                        String str2 = (String) eraserUndoList.get(0);
                        eraserRedoList.add(0, str2);
                        eraserUndoList.remove(str2);
                        updateEraserUndoButtons(true);
                    }
                }
                return;
            // The extractor button passes the last sub-tool, so re-entering the mode restores the
            // previous keep/remove/unselect/zoom choice.
            case R.id.extractor:
                selectTool(view.getId(), extractorButtonId);
                return;
            // Sub-tools change only the marker brush and mode; the view is invalidated here
            // because `selectExtractorTool` does not do it.
            case R.id.keepButton:
            case R.id.removeButton:
            case R.id.unselectButton:
            case R.id.zoomButton:
                selectExtractorTool(view.getId());
                eraserView.invalidate();
                return;
            // Marker redo mirrors eraser redo and also refreshes the extractor preview from the
            // restored markers.
            case R.id.redoButton:
                if (extractorRedoList.size() > 0) {
                    updateExtractorUndoButtons(false);
                    String str2 = (String) extractorRedoList.get(0);
                    Bitmap bitmap = (Bitmap) cache.get(str2);
                    if (bitmap == null) {
                        new ExtractorRedoTask(this, str2).execute(new Void[0]);
                    } else {
                        extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        extractorUndoList.add(0, str2);
                        extractorRedoList.remove(str2);
                        updateExtractorUndoButtons(true);
                        refreshExtractorPreview();
                    }
                }
                return;
            // Marker undo mirrors eraser undo and then refreshes the preview the same way.
            case R.id.undoButton:
                if (extractorUndoList.size() > 1) {
                    updateExtractorUndoButtons(false);
                    String str3 = (String) extractorUndoList.get(1);
                    Bitmap bitmap2 = (Bitmap) cache.get(str3);
                    if (bitmap2 == null) {
                        new ExtractorUndoTask(this, str3).execute(new Void[0]);
                    } else {
                        extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        extractorCanvas.drawBitmap(bitmap2, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        String str4 = (String) extractorUndoList.get(0);
                        extractorRedoList.add(0, str4);
                        extractorUndoList.remove(str4);
                        updateExtractorUndoButtons(true);
                        refreshExtractorPreview();
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * The layout must be set before `initialize`, because it looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edi);
        initialize(bundle);
    }

    /**
     * Ad objects are released and their fields set to null, so an early destroy or repeated
     * cleanup skips them.
     */
    @Override
    protected void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back opens the stop-editing dialog, and super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showStopEditingDialog();
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Restores the width and threshold over the defaults set in `initialize`; any exception while
     * reading them is ignored and the defaults stay.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        try {
            eraserWidthDip = bundle.getDouble("KEY_OF_ERASER_WIDTH_DIP");
            autoThreshold = bundle.getDouble("KEY_OF_AUTO_THRESHOLD");
        } catch (Exception unused) {
        }
    }

    /**
     * Saves the four history lists, brush values, background choice and selected tool ids under
     * the keys `initialize` reads.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER", eraserUndoList);
        bundle.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER", eraserRedoList);
        bundle.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR", extractorUndoList);
        bundle.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR", extractorRedoList);
        bundle.putDouble("KEY_OF_ERASER_WIDTH_DIP", eraserWidthDip);
        bundle.putDouble("KEY_OF_AUTO_THRESHOLD", autoThreshold);
        bundle.putBoolean("KEY_OF_IS_BRIGHT", brightBackground);
        // Manual is the default when no other main tool is selected, and keep is the default for
        // the extractor sub-tool below.
        int id = manualButton.getId();
        if (extractorButton.isSelected()) {
            id = extractorButton.getId();
        } else if (autoButton.isSelected()) {
            id = autoButton.getId();
        } else if (repairButton.isSelected()) {
            id = repairButton.getId();
        } else if (zoomToolButton.isSelected()) {
            id = zoomToolButton.getId();
        }
        bundle.putInt("KEY_OF_SELECTED_ERASER_BUTTON_ID", id);
        int id2 = keepButton.getId();
        if (removeButton.isSelected()) {
            id2 = removeButton.getId();
        } else if (unselectButton.isSelected()) {
            id2 = unselectButton.getId();
        } else if (zoomButton.isSelected()) {
            id2 = zoomButton.getId();
        }
        bundle.putInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID", id2);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Handles touches only on the eraser view. A second finger hands the gesture to the view's
     * zoom handling; otherwise the selected tool draws, fills or zooms. Returns true for events it
     * consumes.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() != R.id.erImageView) {
            return false;
        }
        // Any touch cancels the pending auto fill, so a later seek-bar release will not undo the
        // wrong step.
        autoPending = false;
        if (!zoomToolButton.isSelected() && !zoomButton.isSelected()) {
            // Actions are compared unmasked. A secondary pointer going down or up carries its index
            // in the high bits, so it never equals these values.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                moveCount = 0;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                moveCount++;
            }
            // Runs once per multi-touch gesture, when the second pointer first appears.
            if (motionEvent.getPointerCount() > 1) {
                // A second finger turns the gesture into a zoom: drop a barely started stroke, keep a longer one
                if (!multiTouch) {
                    multiTouch = true;
                    // Fewer than 5 moves counts as an accidental start: the layer is reset to its
                    // last snapshot. At 5 or more the partial stroke is kept as its own snapshot.
                    if (moveCount < 5) {
                        if (extractorButton.isSelected()) {
                            restoreExtractorState();
                        } else if (manualButton.isSelected() || repairButton.isSelected()) {
                            restoreEraserState();
                        }
                    } else if (extractorButton.isSelected()) {
                        saveExtractorState();
                    } else if (manualButton.isSelected() || repairButton.isSelected()) {
                        saveEraserState();
                    }
                }
                return eraserView.handleTouchEvent(motionEvent);
            } else if (multiTouch) {
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                multiTouch = false;
                return eraserView.handleTouchEvent(motionEvent);
            }
        }
        // Marker strokes: a dot at ACTION_DOWN, line segments on each move, and a snapshot plus
        // preview refresh on lift.
        if (extractorButton.isSelected() && !zoomButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The width is fixed at touch-down; changing the slider during a stroke only
                // affects the next one.
                strokeWidth = eraserView.getCursorRadiusOnImage() * 2.0d;
                extractorPaint.setStrokeWidth((float) strokeWidth);
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                lastX = (double) eraserView.getCursorPointXOnImage();
                lastY = (double) eraserView.getCursorPointYOnImage();
                // The dot makes a tap with no movement still leave a mark.
                extractorCanvas.drawCircle((float) lastX, (float) lastY, ((float) strokeWidth) / 2.0f, extractorPaint);
                eraserView.invalidate();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                double cursorPointXOnImage = (double) eraserView.getCursorPointXOnImage();
                double cursorPointYOnImage = (double) eraserView.getCursorPointYOnImage();
                // Each move draws from the last point to the new one, so fast drags leave no gaps
                // between sampled points.
                extractorCanvas.drawLine((float) lastX, (float) lastY, (float) cursorPointXOnImage, (float) cursorPointYOnImage, extractorPaint);
                eraserView.invalidate();
                lastX = cursorPointXOnImage;
                lastY = cursorPointYOnImage;
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                saveExtractorState();
                refreshExtractorPreview();
                return true;
            }
        } else if (autoButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                eraserView.invalidate();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                eraserView.invalidate();
                fillAtCursor();
                return true;
            }
        } else if (manualButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                strokeWidth = eraserView.getCursorRadiusOnImage() * 2.0d;
                eraserPaint.setStrokeWidth((float) strokeWidth);
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                lastX = (double) eraserView.getCursorPointXOnImage();
                lastY = (double) eraserView.getCursorPointYOnImage();
                eraserCanvas.drawCircle((float) lastX, (float) lastY, ((float) strokeWidth) / 2.0f, eraserPaint);
                eraserView.invalidate();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                double cursorPointXOnImage2 = (double) eraserView.getCursorPointXOnImage();
                double cursorPointYOnImage2 = (double) eraserView.getCursorPointYOnImage();
                eraserCanvas.drawLine((float) lastX, (float) lastY, (float) cursorPointXOnImage2, (float) cursorPointYOnImage2, eraserPaint);
                eraserView.invalidate();
                lastX = cursorPointXOnImage2;
                lastY = cursorPointYOnImage2;
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                saveEraserState();
                return true;
            }
        } else if (repairButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                strokeWidth = eraserView.getCursorRadiusOnImage() * 2.0d;
                whitePaint.setStrokeWidth((float) strokeWidth);
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                double cursorPointXOnImage3 = (double) eraserView.getCursorPointXOnImage();
                double cursorPointYOnImage3 = (double) eraserView.getCursorPointYOnImage();
                lastX = cursorPointXOnImage3;
                lastY = cursorPointYOnImage3;
                // At touch-down, `lastX`/`lastY` equal the cursor, so the box is the brush circle
                // clamped to the image. Cursor (10, 20) with width 30 gives left 0, top 5, right
                // 25, bottom 35.
                dirtyRect.set((int) Math.max(0.0d, Math.min(cursorPointXOnImage3, lastX) - (strokeWidth / 2.0d)), (int) Math.max(0.0d, Math.min(cursorPointYOnImage3, lastY) - (strokeWidth / 2.0d)), (int) Math.min(imageWidth, Math.max(cursorPointXOnImage3, lastX) + (strokeWidth / 2.0d)), (int) Math.min(imageHeight, Math.max(cursorPointYOnImage3, lastY) + (strokeWidth / 2.0d)));
                // The scratch layer is cleared before each step so no mask from an earlier event
                // leaks into this one.
                repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                // The colour filter makes the current image's alpha into a white mask, so pixels
                // that are still visible stay in the mask.
                repairCanvas.drawBitmap(currentBitmap, dirtyRect, dirtyRect, alphaMaskPaint);
                repairCanvas.drawCircle((float) cursorPointXOnImage3, (float) cursorPointYOnImage3, ((float) strokeWidth) / 2.0f, whitePaint);
                // SRC_IN puts original pixels only where the mask has alpha, that is, the
                // still-visible area plus the new stroke.
                repairCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, srcInPaint);
                // SRC replaces the box on the eraser canvas outright, so repaired pixels get back
                // their full original alpha.
                eraserCanvas.drawBitmap(repairBitmap, dirtyRect, dirtyRect, srcPaint);
                eraserView.invalidate();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                eraserView.moveCursor(motionEvent.getX(), motionEvent.getY());
                double cursorPointXOnImage4 = (double) eraserView.getCursorPointXOnImage();
                double cursorPointYOnImage4 = (double) eraserView.getCursorPointYOnImage();
                // During a move the box spans both ends of the segment plus half the width on each
                // side, clamped to 0 and the image size.
                dirtyRect.set((int) Math.max(0.0d, Math.min(cursorPointXOnImage4, lastX) - (strokeWidth / 2.0d)), (int) Math.max(0.0d, Math.min(cursorPointYOnImage4, lastY) - (strokeWidth / 2.0d)), (int) Math.min(imageWidth, Math.max(cursorPointXOnImage4, lastX) + (strokeWidth / 2.0d)), (int) Math.min(imageHeight, Math.max(cursorPointYOnImage4, lastY) + (strokeWidth / 2.0d)));
                repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                repairCanvas.drawBitmap(currentBitmap, dirtyRect, dirtyRect, alphaMaskPaint);
                repairCanvas.drawLine((float) lastX, (float) lastY, (float) cursorPointXOnImage4, (float) cursorPointYOnImage4, whitePaint);
                repairCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, srcInPaint);
                eraserCanvas.drawBitmap(repairBitmap, dirtyRect, dirtyRect, srcPaint);
                eraserView.invalidate();
                lastX = cursorPointXOnImage4;
                lastY = cursorPointYOnImage4;
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                saveEraserState();
                return true;
            }
        } else if (zoomToolButton.isSelected() || zoomButton.isSelected()) {
            return eraserView.handleTouchEvent(motionEvent);
        }
        // Event types not handled by the selected tool are reported as unconsumed.
        return false;
    }
}
