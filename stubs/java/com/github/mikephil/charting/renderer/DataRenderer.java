/*
 * Stand-in for the MPAndroidChart chart library (a renderer, not served here): draws a chart's
 * data onto the canvas.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {

    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;

    protected DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /** valueToPixel maps data values to pixels; density turns dp into pixels. */
    public abstract void drawData(Canvas canvas, Matrix valueToPixel, float density);
}
