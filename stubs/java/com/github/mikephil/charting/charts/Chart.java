/*
 * Stand-in for the MPAndroidChart chart library (a renderer, not served here): the base chart
 * view. It keeps the data, the x axis, the renderer and the view port; its content area is the
 * view less room for the labels. It handles no touch gestures and draws no highlight: the touch
 * and highlight settings are kept only.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends LineData> extends View {

    protected T mData;
    protected XAxis mXAxis;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected String mDescription = "";
    private boolean touchEnabled = true;
    private float maxHighlightDistance;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Runs from the constructors; a subclass's fields are not set yet then. */
    protected void init() {
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Sizes the axes from the data's bounds (see LineData.notifyDataChanged) and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            calculateAxes();
        }
        invalidate();
    }

    protected void calculateAxes() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMaxHighlightDistance(float distance) {
        maxHighlightDistance = distance;
    }

    public RectF getContentRect() {
        return mViewPortHandler.getContentRect();
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h, dp(36), dp(12), dp(12), dp(20));
    }
}
