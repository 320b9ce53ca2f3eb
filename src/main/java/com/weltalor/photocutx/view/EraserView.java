/*
 * Draws a bitmap through a zoom and pan transform. fit picks a centred scale whenever the bitmap
 * or the view size changes. handleTouchEvent only changes scale and offsets, and moveCursor plus
 * the getters map the brush cursor into image pixels for callers. onDraw paints a faint original
 * when the cursor is on, then the bitmap, then a half-transparent marker in modes 5 and up, and
 * finally a magenta circle in screen space.
 */
package com.weltalor.photocutx.view;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weltalor.photocutx.listener.ScaleAnimationListener;

/**
 * Shows a bitmap scaled by scale and moved by offsetX/offsetY (view = image * scale + offset),
 * with a brush cursor that stands above the finger. Modes: 1 auto, 2 manual, 3 repair, 4 zoom;
 * 5 keep, 6 remove, 7 unselect, 8 zoom.
 */
public class EraserView extends View {
    Bitmap bitmap;
    Bitmap originalBitmap;
    Bitmap markerBitmap;
    /**
     * 0 until setMode is called; onDraw draws no cursor for 0.
     */
    int mode;
    boolean cursorEnabled;
    /**
     * View pixels per image pixel.
     */
    double scale = 1.0d;
    double offsetX;
    double offsetY;
    /**
     * Scale at which the whole bitmap fits; lifting all fingers below it animates back to it.
     */
    double fitScale = 1.0d;
    /**
     * Kept in dip and turned into pixels with the display density at each use.
     */
    double cursorOffsetDip;
    double cursorRadiusDip;
    /**
     * The cursor is in view pixels, not image pixels.
     */
    float cursorX;
    float cursorY;
    // The gesture's anchor: its pointer count, midpoint, finger distance, scale and offsets.
    int anchorCount;
    float anchorX;
    float anchorY;
    double anchorDistance;
    double anchorScale;
    double anchorOffsetX;
    double anchorOffsetY;
    final Paint faintPaint = new Paint();
    final Paint markerPaint = new Paint();
    final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 64 of 255 draws the original at a quarter strength under the bitmap; the marker is
        // at half.
        faintPaint.setAlpha(64);
        markerPaint.setAlpha(128);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        cursorPaint.setColor(Color.MAGENTA);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    public void setMarkerBitmap(Bitmap bitmap) {
        markerBitmap = bitmap;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCursorEnabled(boolean enabled) {
        cursorEnabled = enabled;
    }

    public void setCursorOffsetDip(double dip) {
        cursorOffsetDip = dip;
    }

    public void setCursorRadiusDip(double dip) {
        cursorRadiusDip = dip;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * The finger is at view point (x, y); the cursor stands the offset above it.
     */
    public void moveCursor(float x, float y) {
        cursorX = x;
        // Example: density 2 and an offset of 40 dip put a finger at y 500 on a cursor at y 420,
        // above the finger.
        cursorY = y - (float) (cursorOffsetDip * getResources().getDisplayMetrics().density);
    }

    public float getCursorPointXOnImage() {
        // Inverse of the view transform. Example: scale 2, offsetX 10 and cursorX 50 give image x
        // 20.
        return (float) ((cursorX - offsetX) / scale);
    }

    public float getCursorPointYOnImage() {
        return (float) ((cursorY - offsetY) / scale);
    }

    public double getCursorRadiusOnImage() {
        // Dip times density gives view pixels, and dividing by scale gives image pixels. Zooming
        // in therefore shrinks the brush's footprint on the image.
        return cursorRadiusDip * getResources().getDisplayMetrics().density / scale;
    }

    /**
     * The part of the image on screen, in image pixels; null when none of it is.
     */
    public Rect getVisibleRectOnImage() {
        if (bitmap == null) {
            return null;
        }
        // Floor and ceil widen to whole pixels, so partly shown pixels count. Example: offsetX -25
        // and scale 2 give a left edge of floor(12.5) = 12.
        Rect rect = new Rect((int) Math.floor(-offsetX / scale), (int) Math.floor(-offsetY / scale),
                (int) Math.ceil((getWidth() - offsetX) / scale), (int) Math.ceil((getHeight() - offsetY) / scale));
        // Rect.intersect clips the rect in place and returns false when nothing overlaps, such as
        // when the picture is panned fully off screen.
        return rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) ? rect : null;
    }

    /**
     * Two fingers zoom about their midpoint and pan; one finger pans in the zoom modes. Lifting the
     * last finger with the picture below its fitted size animates it back.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The lift is checked first, so the gesture resets and the snap-back runs whatever the
        // pointer count.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            anchorCount = 0;
            if (scale < fitScale) {
                // animateToFit reads bitmap sizes, so a non-null bitmap is assumed whenever scale
                // has dropped below fitScale.
                animateToFit();
            }
            return true;
        }
        // Pointers past the second are ignored; only indices 0 and 1 are read.
        int count = Math.min(event.getPointerCount(), 2);
        // Outside modes 4 and 8, a one-finger move changes nothing here and clears the anchor.
        if (action != MotionEvent.ACTION_MOVE || (count < 2 && mode != 4 && mode != 8)) {
            // A finger went down or up: the next move starts from here.
            anchorCount = 0;
            return true;
        }
        float x = count > 1 ? (event.getX(0) + event.getX(1)) / 2 : event.getX(0);
        float y = count > 1 ? (event.getY(0) + event.getY(1)) / 2 : event.getY(0);
        double distance = count > 1 ? Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        // The first move with a new pointer count only records the anchor. Nothing moves until the
        // next event, so adding or lifting a finger causes no jump.
        if (anchorCount != count) {
            anchorCount = count;
            anchorX = x;
            anchorY = y;
            anchorDistance = distance;
            anchorScale = scale;
            anchorOffsetX = offsetX;
            anchorOffsetY = offsetY;
            return true;
        }
        // With one finger the distance is 0, so scale keeps its value and the move is a pure pan.
        if (anchorDistance > 0) {
            // Example: anchor scale 1 with fingers spreading from 100 to 150 apart gives scale
            // 1.5. No limit is applied here.
            scale = anchorScale * distance / anchorDistance;
        }
        // The image point that was under the anchor stays under the fingers.
        offsetX = x - (anchorX - anchorOffsetX) / anchorScale * scale;
        // The same rule for y. Worked on x: anchor x 100, anchor offset 0, scale going from 1 to 2
        // and the midpoint still at 100 give offsetX = 100 - 100 * 2 = -100, so image x 100 stays
        // at view x 100.
        offsetY = y - (anchorY - anchorOffsetY) / anchorScale * scale;
        invalidate();
        return true;
    }

    void animateToFit() {
        // Linear interpolation on boxed Doubles, because ofObject needs an evaluator and the
        // fields are double.
        TypeEvaluator<Double> evaluator = (fraction, from, to) -> from + (to - from) * fraction;
        // A plain ValueAnimator has no target, so the names only key the animated values, which
        // the update listener can read each frame. The end values are the same centred fit that
        // fit computes.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofObject("scale", evaluator, scale, fitScale),
                PropertyValuesHolder.ofObject("offsetX", evaluator, offsetX, (getWidth() - bitmap.getWidth() * fitScale) / 2),
                PropertyValuesHolder.ofObject("offsetY", evaluator, offsetY, (getHeight() - bitmap.getHeight() * fitScale) / 2));
        animator.addUpdateListener(new ScaleAnimationListener(this));
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Fits the whole picture into the view, centred, and puts the cursor in the middle.
     */
    void fit() {
        // Skipped before layout while the size is 0. onSizeChanged calls it again once the size is
        // known, so setBitmap may come first. Any zoom is lost whenever it runs.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080 x 1920 view and a 540 x 1440 bitmap give min(2.0, 1.333) = 1.333. The
        // height fills the view, the width becomes 720, and offsetX is (1080 - 720) / 2 = 180.
        fitScale = Math.min((double) getWidth() / bitmap.getWidth(), (double) getHeight() / bitmap.getHeight());
        scale = fitScale;
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        cursorX = getWidth() / 2f;
        cursorY = getHeight() / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The image layers are drawn in the transformed canvas. restore comes before the circle,
        // so the cursor keeps a constant size on screen.
        canvas.save();
        canvas.translate((float) offsetX, (float) offsetY);
        canvas.scale((float) scale, (float) scale);
        if (cursorEnabled && originalBitmap != null) {
            canvas.drawBitmap(originalBitmap, 0, 0, faintPaint);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Modes 5 to 8 draw the marker overlay.
        if (mode >= 5 && markerBitmap != null) {
            canvas.drawBitmap(markerBitmap, 0, 0, markerPaint);
        }
        canvas.restore();
        // Mode 0 draws no cursor, like the zoom modes.
        if (mode != 0 && mode != 4 && mode != 8) {
            canvas.drawCircle(cursorX, cursorY, (float) (cursorRadiusDip * getResources().getDisplayMetrics().density), cursorPaint);
        }
    }
}
