/*
 * Runs the last two screens under Robolectric: the edge screen (EdgActivity), which softens the
 * alpha along the cut, and the result screen (SavActivity), which is reached after the edge screen
 * saves a PNG. Each test builds its own input. edgeScreen() clears the right half of the base
 * picture and writes it to the erased.bitmapbytes file that EdgActivity loads, save() clicks done
 * there and returns the intent it starts, and resultScreen() opens SavActivity on that intent. The
 * rating state lives in the default SharedPreferences, which the rating test seeds again before
 * each round.
 */
package com.weltalor.photocutx.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.task.BitmapFiles;
import com.weltalor.photocutx.view.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EdgeSaveTest extends AppTestBase {
    static final Uri INPUT = Uri.parse("content://pictures/1");

    SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The edge screen on the picture with its blue part (x from 30) erased.
     */
    EdgActivity edgeScreen(boolean withFile) {
        Bitmap cut = picture();
        // setPixels copies the 1200 zeros of a fresh array (stride 30) into the 30 by 40 block
        // that starts at x 30. Columns 30 to 59 become fully transparent, and columns 0 to 29 keep
        // their colours.
        cut.setPixels(new int[30 * 40], 0, 30, 30, 0, 30, 40);
        if (withFile) {
            // Without this file EdgActivity has nothing to load, and the first test relies on that
            // when it expects the screen to finish.
            BitmapFiles.writeBytes(RuntimeEnvironment.getApplication(), "erased.bitmapbytes", BitmapFiles.bitmapToBytes(cut));
        }
        // The intent's data is INPUT, which the back button passes on to the editor screen.
        EdgActivity activity = Robolectric.buildActivity(EdgActivity.class, new Intent().setData(INPUT)).setup().get();
        runTasks();
        return activity;
    }

    Intent save() {
        EdgActivity activity = edgeScreen(true);
        activity.findViewById(R.id.done).performClick();
        runTasks();
        // The returned intent is the one EdgActivity started for SavActivity, and its data is the
        // saved file's path.
        return nextScreen(activity, SavActivity.class);
    }

    SavActivity resultScreen(Intent intent) {
        SavActivity activity = Robolectric.buildActivity(SavActivity.class, intent).setup().get();
        runTasks();
        return activity;
    }

    @Test
    public void edgeScreenLoadsTheErasedPictureAndSmoothsOnlyTheEdgeAlpha() {
        EdgActivity activity = edgeScreen(true);
        assertFalse(activity.isFinishing());
        assertEquals(LIGHT_RED, activity.resultBitmap.getPixel(29, 20));

        // The screen is driven through onStopTrackingTouch, as at the end of a drag, after the
        // progress is set to 2.
        activity.smoothSeekBar.setProgress(2);
        shadowOf(activity.smoothSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.smoothSeekBar);
        runTasks();
        // 15 of the 25 pixels around (29, 20) are opaque.
        int edge = activity.resultBitmap.getPixel(29, 20);
        // With progress 2 the window is 5 by 5, covering columns 27 to 31 and rows 18 to 22.
        // Columns 27 to 29 are opaque, so 3 × 5 = 15 of 25 pixels are opaque, and 255 × 15 / 25 =
        // 153.
        assertEquals(153, Color.alpha(edge));
        assertEquals(Color.red(LIGHT_RED), Color.red(edge));
        assertEquals(RED, activity.resultBitmap.getPixel(10, 20));
        // Column 30 has 10 opaque pixels in its own window, yet the test expects its alpha to stay
        // 0, so smoothing never brings back an erased pixel.
        assertEquals(0, Color.alpha(activity.resultBitmap.getPixel(30, 20)));
        // originalBitmap keeps the unsmoothed edge, separate from resultBitmap.
        assertEquals(LIGHT_RED, activity.originalBitmap.getPixel(29, 20));

        activity.findViewById(R.id.back).performClick();
        Intent back = nextScreen(activity, EdiActivity.class);
        assertEquals(INPUT, back.getData());

        // Deleting the file is needed because edgeScreen(false) only skips the write, and the file
        // from the earlier call would still be there.
        BitmapFiles.deleteFile(activity, "erased.bitmapbytes");
        assertTrue(edgeScreen(false).isFinishing());
    }

    @Test
    public void doneSavesAPngAndTheResultScreenShowsIt() {
        Intent next = save();
        File file = new File(next.getData().getPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The PNG goes into a folder named by the save_directory string, under the public Pictures
        // directory.
        assertEquals(new File(pictures, RuntimeEnvironment.getApplication().getString(R.string.save_directory)), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(LIGHT_RED, saved.getPixel(29, 20));
        assertEquals(0, Color.alpha(saved.getPixel(30, 20)));
        // The first insert on the content resolver registers the file in MediaStore's external
        // images table, with its DATA column set to the absolute path.
        ShadowContentResolver.InsertStatement insert = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The save counts as one rating event, up from the default of 0.
        assertEquals(1, preferences().getInt("KEY_OF_RATING_EVENT_COUNT", 0));
        // The save dialog's bar counted the bytes written against half the picture's bytes.
        ProgressBar progress = ((LoadingDialog) ShadowDialog.getLatestDialog()).progressBar;
        // 60 × 40 pixels × 4 bytes = 9600, and half of that is 4800. The progress then equals the
        // PNG's length in bytes.
        assertEquals(60 * 40 * 4 / 2, progress.getMax());
        assertEquals(file.length(), progress.getProgress());

        SavActivity result = resultScreen(next);
        assertFalse(result.isFinishing());
        assertEquals(new Rect(0, 0, 60, 40), result.eraserView.getVisibleRectOnImage());
        // With a count of 1 the result screen asks for no rating.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the file is gone, the result screen finishes itself.
        assertTrue(file.delete());
        assertTrue(resultScreen(next).isFinishing());
    }

    @Test
    public void fourthSaveAsksForARatingAndEachAnswerIsStored() {
        // Starting from 3, the save raises the count to 4, and at 4 the result screen shows the
        // rating dialog.
        preferences().edit().putInt("KEY_OF_RATING_EVENT_COUNT", 3).commit();
        Intent next = save();
        assertEquals(4, preferences().getInt("KEY_OF_RATING_EVENT_COUNT", 0));
        for (int answer : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, 0}) {
            // Each round clears the preferences first, so flags written by an earlier answer can't
            // carry into the next one. It then sets the count back to 4 so the dialog shows again.
            preferences().edit().clear().putInt("KEY_OF_RATING_EVENT_COUNT", 4).commit();
            SavActivity result = resultScreen(next);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            if (answer == 0) {
                // Answer 0 means cancelling the dialog without pressing any button.
                dialog.cancel();
            } else {
                dialog.getButton(answer).performClick();
            }
            runTasks();
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE, preferences().getBoolean("KEY_OF_RATING_IS_DONE", false));
            assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, preferences().getBoolean("KEY_OF_RATING_IS_DENIED", false));
            // Neutral and cancel reset the count to 0. Positive and negative leave it at 4 and set
            // DONE or DENIED instead.
            assertEquals(answer == DialogInterface.BUTTON_NEUTRAL || answer == 0 ? 0 : 4, preferences().getInt("KEY_OF_RATING_EVENT_COUNT", 0));
            if (answer == DialogInterface.BUTTON_POSITIVE) {
                // A positive answer also starts a view of the app's market details page.
                assertEquals("market://details?id=com.weltalor.photocutx", shadowOf(result).getNextStartedActivity().getDataString());
            }
        }
    }
}
