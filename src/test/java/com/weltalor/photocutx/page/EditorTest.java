/*
 * Exercises the erasing editor (EdiActivity) under Robolectric: manual erase and repair strokes,
 * colour-threshold auto fill, the extractor's keep and remove marks, touch gestures, and the done,
 * back and recreation paths. open() puts the picture's bytes into AppHelper's cache before
 * building the activity, because that is where the editor reads its input. It also keeps the
 * controller so that a test can recreate the activity. Strokes are given in image pixels and
 * converted to view coordinates by toView(), so they hold at whatever scale the view fits the
 * picture. The undo history is a list of stored-step names, newest first, backed by the activity's
 * cache and by files, and tests empty the cache to force reads from the files.
 */
package com.weltalor.photocutx.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.task.BitmapFiles;
import com.weltalor.photocutx.util.AppHelper;
import com.weltalor.photocutx.view.EraserView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTestBase {
    static final Uri INPUT = Uri.parse("content://pictures/1");

    ActivityController<EdiActivity> controller;

    EdiActivity open(byte[] bytes) {
        // Bytes that don't decode as a picture make the editor finish, as the first test shows.
        AppHelper.setCachedData(bytes);
        // The controller is kept for stateSurvivesRecreation, which calls recreate() on it.
        controller = Robolectric.buildActivity(EdiActivity.class, new Intent().setData(INPUT)).setup();
        runTasks();
        return controller.get();
    }

    int alpha(EdiActivity activity, int x, int y) {
        return Color.alpha(activity.currentBitmap.getPixel(x, y));
    }

    /**
     * The view point whose cursor lands on image point (x, y).
     */
    static float[] toView(EraserView view, float x, float y) {
        // Two cursor positions 100 view pixels apart calibrate the mapping. The first gives the
        // image point under view (0, 0), and the second gives image pixels per view pixel. For
        // example, image x 2 at view 0 and image x 52 at view 100 give 0.5 per pixel, so image x
        // 30 maps to view (30 − 2) / 0.5 = 56. The same scale is used for y, and the cursor is
        // left at view (100, 0).
        view.moveCursor(0, 0);
        float x0 = view.getCursorPointXOnImage();
        float y0 = view.getCursorPointYOnImage();
        view.moveCursor(100, 0);
        float perPixel = (view.getCursorPointXOnImage() - x0) / 100;
        return new float[]{(x - x0) / perPixel, (y - y0) / perPixel};
    }

    /**
     * One finger down at the first image point, moves through the rest, up at the last.
     */
    void stroke(EdiActivity activity, float... points) {
        EraserView view = activity.eraserView;
        // A single coordinate pair makes a tap: down and up at the same point, with no moves
        // between.
        touch(view, MotionEvent.ACTION_DOWN, toView(view, points[0], points[1]));
        for (int i = 2; i < points.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, toView(view, points[i], points[i + 1]));
        }
        touch(view, MotionEvent.ACTION_UP, toView(view, points[points.length - 2], points[points.length - 1]));
        runTasks();
    }

    /**
     * A stroke along y = 20 from x 10 to 50, in six moves.
     */
    void acrossStroke(EdiActivity activity) {
        // The stroke crosses from the red half into the blue half at x 30, so both colours are
        // erased along y 20.
        stroke(activity, 10, 20, 15, 20, 20, 20, 30, 20, 35, 20, 40, 20, 50, 20);
    }

    void clickPositive() {
        // Confirms the latest alert dialog, such as the one shown before leaving a used extractor
        // or the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    @Test
    public void picturePreparesCanvasesAndHistoryAndUndecodableBytesFinish() {
        EdiActivity activity = open(png(picture()));
        assertEquals(RED, activity.currentBitmap.getPixel(5, 5));
        assertEquals(BLUE, activity.currentBitmap.getPixel(55, 35));
        assertEquals(60, activity.repairBitmap.getWidth());
        assertEquals(40, activity.extractorBitmap.getHeight());
        // The starting picture is stored as cropped.bitmapbytes and is the only undo entry, so
        // with nothing before it the undo button stays disabled.
        assertEquals(Arrays.asList("cropped.bitmapbytes"), activity.eraserUndoList);
        assertEquals(1, activity.extractorUndoList.size());
        assertTrue(activity.manualButton.isSelected());
        assertFalse(activity.eraserUndoButton.isEnabled());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.help).performClick();
        assertEquals(activity.getString(R.string.how_to_use_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertTrue(open("not a picture".getBytes()).isFinishing());
    }

    @Test
    public void manualStrokeErasesAndUndoRedoRestoreFromCacheAndFiles() {
        EdiActivity activity = open(png(picture()));
        acrossStroke(activity);
        assertEquals(0, alpha(activity, 30, 20));
        // (30, 5) lies 15 pixels off the stroke line, out of the brush's reach, so it stays
        // opaque.
        assertEquals(255, alpha(activity, 30, 5));
        assertEquals(2, activity.eraserUndoList.size());
        assertTrue(activity.eraserUndoButton.isEnabled());

        // Undo and redo right after the stroke find their states in the cache and apply them at
        // once, without runTasks().
        activity.eraserUndoButton.performClick();
        assertEquals(LIGHT_RED, activity.currentBitmap.getPixel(25, 20));
        assertEquals(1, activity.eraserRedoList.size());
        activity.eraserRedoButton.performClick();
        assertEquals(0, alpha(activity, 30, 20));

        // Emptying the cache makes undo read the state from its file, so runTasks() is needed
        // before the picture changes back.
        activity.cache.evictAll();
        activity.eraserUndoButton.performClick();
        runTasks();
        assertEquals(LIGHT_RED, activity.currentBitmap.getPixel(25, 20));
        assertEquals(Arrays.asList("cropped.bitmapbytes"), activity.eraserUndoList);
        activity.cache.evictAll();
        activity.eraserRedoButton.performClick();
        runTasks();
        assertEquals(0, alpha(activity, 30, 20));
        // Redo puts the stroke's entry back on the undo list and leaves the redo list empty.
        assertEquals(2, activity.eraserUndoList.size());
        assertTrue(activity.eraserRedoList.isEmpty());
    }

    @Test
    public void newStepClearsRedoAndHistoryKeepsTheOldestWithinItsLimit() {
        EdiActivity activity = open(png(picture()));
        // With a limit of 3, the four strokes after the undo give cropped.bitmapbytes plus four
        // steps. That list is trimmed to the two newest steps, with cropped.bitmapbytes kept at
        // the end.
        activity.maxUndoSteps = 3;
        stroke(activity, 5, 5);
        // This undo fills the redo list, so the test can see the first new stroke clear it.
        activity.eraserUndoButton.performClick();
        assertEquals(1, activity.eraserRedoList.size());
        String first = null;
        for (int i = 0; i < 4; i++) {
            stroke(activity, 5 + 10 * i, 5);
            // Only the first loop round records a name: the step of the first of the four strokes,
            // which sits at index 0 because the list is newest first.
            first = first == null ? activity.eraserUndoList.get(0) : first;
        }
        assertTrue(activity.eraserRedoList.isEmpty());
        assertEquals(3, activity.eraserUndoList.size());
        assertEquals("cropped.bitmapbytes", activity.eraserUndoList.get(2));
        // That step was trimmed away, and its file was deleted with it, so reading it gives null.
        assertNull(BitmapFiles.readBytes(activity, first));
    }

    @Test
    public void repairStrokeBringsBackTheOriginal() {
        EdiActivity activity = open(png(picture()));
        acrossStroke(activity);
        // Repair mode paints the original picture back along the stroke, over both colours.
        activity.repairButton.performClick();
        acrossStroke(activity);
        assertEquals(LIGHT_RED, activity.currentBitmap.getPixel(25, 20));
        assertEquals(BLUE, activity.currentBitmap.getPixel(45, 20));
        // The starting picture, the erase and the repair each make one entry.
        assertEquals(3, activity.eraserUndoList.size());
    }

    @Test
    public void autoFillErasesSimilarColourAndThresholdReplacesIt() {
        EdiActivity activity = open(png(picture()));
        activity.autoButton.performClick();
        // Auto mode shows the fill threshold on the same seek bar, starting at 25.
        assertEquals(25, activity.eraserSeekBar.getProgress());
        // A tap on red at (10, 20) clears the connected pixels within the threshold of that
        // colour. The fill reaches (5, 5) and (29, 39) but stops at the blue half.
        stroke(activity, 10, 20);
        assertEquals(0, alpha(activity, 5, 5));
        assertEquals(0, alpha(activity, 29, 39));
        assertEquals(255, alpha(activity, 30, 20));
        assertEquals(2, activity.eraserUndoList.size());

        // Lowering the threshold to 10 replaces the last fill instead of adding a step. (20, 20)
        // comes back as LIGHT_RED, (19, 20) stays erased, and the list still holds 2 entries.
        activity.eraserSeekBar.setProgress(10);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(activity.eraserSeekBar).getOnSeekBarChangeListener();
        listener.onStopTrackingTouch(activity.eraserSeekBar);
        runTasks();
        assertEquals(0, alpha(activity, 19, 20));
        assertEquals(LIGHT_RED, activity.currentBitmap.getPixel(20, 20));
        assertEquals(2, activity.eraserUndoList.size());
        // An erased pixel under the cursor starts no fill.
        stroke(activity, 10, 20);
        assertEquals(2, activity.eraserUndoList.size());
    }

    @Test
    public void extractorMarksCutThePictureWithUndoRedoAndLeavingSavesAnEraserStep() {
        EdiActivity activity = open(png(picture()));
        // Leaving an unused extractor asks nothing and adds no step.
        activity.extractorButton.performClick();
        activity.autoButton.performClick();
        runTasks();
        assertTrue(activity.autoButton.isSelected());
        assertEquals(1, activity.eraserUndoList.size());
        activity.extractorButton.performClick();
        // Entering the extractor selects keep marks first.
        assertTrue(activity.keepButton.isSelected());
        stroke(activity, 10, 10, 10, 30);
        // Keep marks alone do not segment.
        assertEquals(255, alpha(activity, 50, 20));
        activity.removeButton.performClick();
        // A remove mark runs down x 50 over the blue half. With both kinds of mark present the
        // picture is segmented: the blue half, including (30, 20) and (59, 0), is cleared, and the
        // red half is kept.
        stroke(activity, 50, 10, 50, 30);
        assertEquals(0, alpha(activity, 30, 20));
        assertEquals(0, alpha(activity, 59, 0));
        assertEquals(LIGHT_RED, activity.currentBitmap.getPixel(29, 0));
        // The starting state plus one entry for each mark gives 3.
        assertEquals(3, activity.extractorUndoList.size());

        activity.undoButton.performClick();
        runTasks();
        // Undo goes back to before the remove mark, so the blue half returns.
        assertEquals(BLUE, activity.currentBitmap.getPixel(50, 20));
        activity.cache.evictAll();
        activity.redoButton.performClick();
        runTasks();
        assertEquals(0, alpha(activity, 50, 20));
        // Redo after emptying the cache rebuilds the state from its file, and the list is back to
        // 3 entries.
        assertEquals(3, activity.extractorUndoList.size());
        // An undo step whose stored state is gone is skipped, and the buttons come back.
        activity.cache.evictAll();
        // With the cache empty, removing this file leaves the entry at index 1 with no stored
        // state anywhere.
        activity.deleteFile(activity.extractorUndoList.get(1));
        activity.undoButton.performClick();
        runTasks();
        assertEquals(3, activity.extractorUndoList.size());
        assertTrue(activity.undoButton.isEnabled());

        activity.manualButton.performClick();
        // Leaving a used extractor asks first. Confirming turns the segmented picture into one
        // eraser step, resets the extractor history to its single starting entry and releases
        // extractSourceBitmap.
        clickPositive();
        assertTrue(activity.manualButton.isSelected());
        assertEquals(2, activity.eraserUndoList.size());
        assertEquals(1, activity.extractorUndoList.size());
        assertEquals(0, alpha(activity, 50, 20));
        assertNull(activity.extractSourceBitmap);
    }

    @Test
    public void secondFingerDropsAShortStrokeAndKeepsALongOne() {
        EdiActivity activity = open(png(picture()));
        EraserView view = activity.eraserView;
        // Round one makes 4 moves before the second finger comes down, and round two makes 5; each
        // stroke passes (20, 20). The test expects the shorter stroke to be dropped and the longer
        // one kept.
        for (int moves : new int[]{4, 5}) {
            touch(view, MotionEvent.ACTION_DOWN, toView(view, 10, 20));
            for (int i = 1; i <= moves; i++) {
                touch(view, MotionEvent.ACTION_MOVE, toView(view, 10 + 5 * i, 20));
            }
            float[] finger = toView(view, 10 + 5 * moves, 20);
            // Pointer index 1 is shifted into the action's index bits, and the second finger sits
            // 50 view pixels below the first.
            touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, finger[0], finger[1], finger[0], finger[1] + 50);
            touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, finger[0], finger[1], finger[0], finger[1] + 50);
            touch(view, MotionEvent.ACTION_UP, finger);
            runTasks();
            assertEquals(moves < 5 ? 255 : 0, alpha(activity, 20, 20));
            // Round one adds no step, so round two's stroke is the only one added, giving 1 entry
            // and then 2.
            assertEquals(moves < 5 ? 1 : 2, activity.eraserUndoList.size());
        }
    }

    @Test
    public void pinchZoomsAboutTheFingersAndZoomingOutAnimatesBack() {
        EdiActivity activity = open(png(picture()));
        EraserView view = activity.eraserView;
        activity.titSeekBar.setProgress(0);
        // In zoom tool mode two fingers scale the view; before any pinch the whole 60 by 40
        // picture is visible.
        activity.zoomToolButton.performClick();
        assertEquals(new Rect(0, 0, 60, 40), view.getVisibleRectOnImage());
        float[] centre = toView(view, 30, 20);
        float x = centre[0];
        float y = centre[1];
        // The cursor radius in image pixels is saved so the later scales can be compared against
        // it.
        double radius = view.getCursorRadiusOnImage();

        touch(view, MotionEvent.ACTION_DOWN, x - 20, y);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
        // The fingers go from 40 to 80 view pixels apart around image point (30, 20), which is
        // scale 2. About 60 / 2 = 30 image pixels stay visible across (31 allowing for rounding),
        // the cursor radius on the image halves, and view point (x, y) still lands on (30, 20).
        touch(view, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        Rect zoomed = view.getVisibleRectOnImage();
        assertTrue(zoomed.width() <= 31 && zoomed.contains(30, 20));
        assertEquals(radius / 2, view.getCursorRadiusOnImage(), 1e-6);
        view.moveCursor(x, y);
        assertEquals(30, view.getCursorPointXOnImage(), 0.01);
        assertEquals(20, view.getCursorPointYOnImage(), 0.01);

        // At 10 apart, a quarter of the starting distance, the view zooms out below scale 1, so
        // the cursor covers more of the image than at the start.
        touch(view, MotionEvent.ACTION_MOVE, x - 5, y, x + 5, y);
        assertTrue(view.getCursorRadiusOnImage() > radius);
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 5, y, x + 5, y);
        touch(view, MotionEvent.ACTION_UP, x - 5, y);
        // Advancing the main looper by a second lets the animation back to scale 1 run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(radius, view.getCursorRadiusOnImage(), 1e-6);
        assertEquals(new Rect(0, 0, 60, 40), view.getVisibleRectOnImage());
    }

    @Test
    public void doneWritesTheErasedPictureAndOpensTheEdgeScreen() {
        EdiActivity activity = open(png(picture()));
        acrossStroke(activity);
        // The cache is emptied first, so the later check proves that done itself puts imageBytes
        // back for the edge screen.
        AppHelper.setCachedData(null);
        activity.doneView.performClick();
        runTasks();
        // The erased picture is written as erased.bitmapbytes, the file that EdgActivity loads.
        byte[] saved = BitmapFiles.readBytes(activity, "erased.bitmapbytes");
        assertEquals(0, Color.alpha(BitmapFiles.bytesToBitmap(saved).getPixel(30, 20)));
        assertArrayEquals(activity.imageBytes, AppHelper.getCachedData());
        Intent next = nextScreen(activity, EdgActivity.class);
        assertEquals(INPUT, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksThenReturnsToTheCropScreen() {
        EdiActivity activity = open(png(picture()));
        activity.backView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Nothing is started until the dialog is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickPositive();
        Intent next = nextScreen(activity, CrActivity.class);
        assertEquals(INPUT, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stateSurvivesRecreation() {
        EdiActivity activity = open(png(picture()));
        // In manual mode the seek bar sets eraserWidthDip (30). After the switch to auto the same
        // bar sets autoThreshold (12), and both values survive recreation.
        activity.eraserSeekBar.setProgress(30);
        acrossStroke(activity);
        // Index 0 is the newest entry, the stroke's step, which must still be on the restored
        // list.
        String step = activity.eraserUndoList.get(0);
        activity.autoButton.performClick();
        activity.eraserSeekBar.setProgress(12);
        // Toggles the background to the dark colour checked at the end.
        activity.findViewById(R.id.bgcolor).performClick();

        controller.recreate();
        runTasks();
        EdiActivity recreated = controller.get();
        assertNotEquals(activity, recreated);
        assertTrue(recreated.autoButton.isSelected());
        assertEquals(12, recreated.eraserSeekBar.getProgress());
        assertEquals(12.0, recreated.autoThreshold, 0);
        assertEquals(30.0, recreated.eraserWidthDip, 0);
        assertTrue(recreated.eraserUndoList.contains(step));
        assertTrue(recreated.eraserUndoButton.isEnabled());
        assertNotNull(recreated.currentBitmap);
        // The dark background stays chosen.
        assertEquals(0xFF424242, ((BitmapDrawable) recreated.frameLayout.getBackground()).getBitmap().getPixel(0, 0));
    }
}
