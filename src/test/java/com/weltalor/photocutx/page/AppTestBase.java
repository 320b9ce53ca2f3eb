/*
 * Base for Robolectric tests. Before each test, AsyncTasks are sent to a paused executor, so
 * background steps run only when a test calls runTasks. runTasks alternates idling the main looper
 * with draining the executor until neither has work left. Static helpers build a three-band
 * picture, PNG bytes and multi-pointer touch events, and check which screen an activity started.
 */
package com.weltalor.photocutx.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's AsyncTasks on demand, and makes pictures and touch events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * RED and LIGHT_RED differ by 20 in the red channel only; BLUE is far from both.
     */
    static final int RED = Color.rgb(200, 40, 40);
    static final int LIGHT_RED = Color.rgb(220, 40, 40);
    static final int BLUE = Color.rgb(40, 40, 200);

    PausedExecutorService executor;

    @Before
    public void overrideExecutor() {
        // A fresh executor before each test, so no queued background step carries over.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * Runs every task to its end, and the tasks that those start.
     */
    void runTasks() {
        int ran;
        do {
            // Idling runs main-thread work such as onPostExecute, which may start further tasks.
            // The loop repeats until a drain runs nothing.
            shadowOf(Looper.getMainLooper()).idle();
            ran = executor.runAll();
        } while (ran > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 60 x 40: red left of x 20, light red (20 apart) to x 30, blue from there.
     */
    static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, x < 20 ? RED : x < 30 ? LIGHT_RED : BLUE);
            }
        }
        return bitmap;
    }

    /**
     * The screen that activity started last, asserted to be of class screen.
     */
    static Intent nextScreen(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails when the started screen is of another class. With no started screen, next is null
        // and getComponent throws.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A touch event with a pointer at each (x, y) pair.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the pair order, so pointer index i has id i.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time 0, no meta or button state, precision 1, device 0, and no edge,
        // source or flags. The action is used as given, so for a second finger the caller must
        // pack the pointer index into it.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void touch(View view, int action, float... xy) {
        // Goes through dispatchTouchEvent, so the view's touch listener or onTouchEvent receives
        // it as a real touch.
        view.dispatchTouchEvent(event(action, xy));
    }
}
