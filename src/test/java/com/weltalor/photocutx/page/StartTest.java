/*
 * Covers the path into the editor. The launcher (MainActivity) asks for storage write permission,
 * picks an image through ACTION_GET_CONTENT and opens the crop screen (CrActivity) on the picked
 * URI. Done on the crop screen hands the picture's bytes to the editor through AppHelper's cache,
 * or, when the content doesn't decode, shows pic_error and returns to the launcher.
 */
package com.weltalor.photocutx.page;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.util.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    CrActivity cropScreen(byte[] content) {
        // The shadow content resolver serves these bytes for PICKED, so the crop screen reads them
        // as the picked picture's content.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(PICKED, new ByteArrayInputStream(content));
        return Robolectric.buildActivity(CrActivity.class, new Intent().setData(PICKED)).setup().get();
    }

    @Test
    public void launcherPicksAPictureAndOpensTheCropScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.findViewById(R.id.pick).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // Feeds the picker's result back as if a picture had been chosen.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        Intent next = nextScreen(main, CrActivity.class);
        assertEquals(PICKED, next.getData());
    }

    @Test
    public void cropScreenHandsThePictureToTheEditor() {
        CrActivity crop = cropScreen(png(picture()));
        crop.findViewById(R.id.done).performClick();
        runTasks();
        Intent next = nextScreen(crop, EdiActivity.class);
        assertEquals(PICKED, next.getData());
        byte[] cached = AppHelper.getCachedData();
        // The cache holds encoded image bytes, and (40, 10) decoding as BLUE shows the right half
        // came through.
        assertEquals(BLUE, BitmapFactory.decodeByteArray(cached, 0, cached.length).getPixel(40, 10));
        assertTrue(crop.isFinishing());

        // The editor opened with that intent reads the same cache, so the hand-off is checked end
        // to end.
        EdiActivity editor = Robolectric.buildActivity(EdiActivity.class, next).setup().get();
        runTasks();
        assertEquals(RED, editor.currentBitmap.getPixel(0, 0));
    }

    @Test
    public void cropScreenOnANonImageShowsTheErrorAndReturnsToTheStart() {
        CrActivity crop = cropScreen("plain text".getBytes());
        crop.findViewById(R.id.done).performClick();
        runTasks();
        assertEquals(crop.getString(R.string.pic_error), ShadowToast.getTextOfLatestToast());
        // The launcher is started again so the user can pick another picture.
        nextScreen(crop, MainActivity.class);
        assertTrue(crop.isFinishing());
    }
}
