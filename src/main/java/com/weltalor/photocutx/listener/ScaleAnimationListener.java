/*
 * Applies each animation frame's scale and X/Y offsets to an EraserView and redraws it, so one
 * ValueAnimator holding properties named "scale", "offsetX" and "offsetY" can drive a combined
 * zoom and pan.
 */
package com.weltalor.photocutx.listener;

import android.animation.ValueAnimator;

import com.weltalor.photocutx.view.EraserView;

public class ScaleAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    EraserView eraserView;

    public ScaleAnimationListener(EraserView eraserView) {
        this.eraserView = eraserView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A property that is missing or not a Double makes the frame throw, and the exception is
        // swallowed, so that frame is skipped.
        try {
            Double scale = (Double) animation.getAnimatedValue("scale");
            eraserView.setScale(scale);
            Double offsetX = (Double) animation.getAnimatedValue("offsetX");
            eraserView.setOffsetX(offsetX);
            Double offsetY = (Double) animation.getAnimatedValue("offsetY");
            eraserView.setOffsetY(offsetY);
            eraserView.invalidate();
        } catch (Exception ignored) {
        }
    }
}
