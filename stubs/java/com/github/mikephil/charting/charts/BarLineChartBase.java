/*
 * Stand-in for the MPAndroidChart chart library (a renderer, not served here): a chart with x and
 * y axes. It draws the grid background, the x axis and the left y axis (grid lines, axis line,
 * labels, unit) over the part of their range in view, the data through the renderer, the limit
 * lines and the description. Values map onto the content area (the axes' ranges filling it), then
 * through the touch matrix. The right y axis is kept but not drawn; drag, scale and pinch settings
 * are kept only (no gestures).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * onDraw builds one matrix from the axis ranges, the touch matrix and the content rectangle, then
 * inverts it to find the values at the content's corners. It uses that visible range for the axis
 * labels, while the same matrix places the data and the limit lines. The axes it reads are made in
 * init and sized by calculateAxes each time data is set.
 */
public abstract class BarLineChartBase<T extends LineData> extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private int gridBackgroundColor = 0xFFF0F0F0;
    private final Paint fill = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
    }

    @Override
    protected void calculateAxes() {
        super.calculateAxes();
        // Both y axes take the bounds of all data sets together, whereas MPAndroidChart sizes each
        // axis only from the data sets bound to it.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = mViewPortHandler.getContentRect();
        if (drawGridBackground) {
            fill.setColor(gridBackgroundColor);
            canvas.drawRect(content, fill);
        }
        Matrix valueToPixel = new Matrix();
        valueToPixel.setTranslate(-mXAxis.getAxisMinimum(), -mAxisLeft.getAxisMinimum());
        valueToPixel.postScale(content.width() / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()),
                -content.height() / (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum()));
        valueToPixel.postConcat(mViewPortHandler.getMatrixTouch());
        valueToPixel.postTranslate(content.left, content.bottom);
        Matrix pixelToValue = new Matrix();
        valueToPixel.invert(pixelToValue);
        // the values at the content's left/bottom and right/top corners: the part in view
        float[] seen = {content.left, content.bottom, content.right, content.top};
        pixelToValue.mapPoints(seen);
        if (mXAxis.isEnabled()) {
            drawAxis(canvas, mXAxis, true, seen[0], seen[2], valueToPixel, content);
        }
        if (mAxisLeft.isEnabled()) {
            drawAxis(canvas, mAxisLeft, false, seen[1], seen[3], valueToPixel, content);
        }
        canvas.save();
        canvas.clipRect(content);
        if (mData != null && mRenderer != null) {
            mRenderer.drawData(canvas, valueToPixel, dp(1));
        }
        drawLimitLines(canvas, mXAxis, true, valueToPixel, content);
        drawLimitLines(canvas, mAxisLeft, false, valueToPixel, content);
        canvas.restore();
        if (!mDescription.isEmpty()) {
            text.setColor(0xFF000000);
            text.setTextSize(dp(10));
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, content.right, getHeight() - dp(2), text);
        }
    }

    private void drawAxis(Canvas canvas, AxisBase axis, boolean isX, float from, float to, Matrix valueToPixel,
                          RectF content) {
        text.setColor(axis.getTextColor());
        text.setTextSize(dp(axis.getTextSize()));
        text.setTextAlign(isX ? Paint.Align.CENTER : Paint.Align.RIGHT);
        line.setPathEffect(null);
        float[] point = new float[2];
        for (float value : axis.labelValues(from, to)) {
            point[0] = value;
            point[1] = value;
            valueToPixel.mapPoints(point);
            float at = isX ? point[0] : point[1];
            if (axis.isDrawGridLinesEnabled()) {
                line.setColor(axis.getGridColor());
                line.setStrokeWidth(dp(axis.getGridLineWidth()));
                if (isX) {
                    canvas.drawLine(at, content.top, at, content.bottom, line);
                } else {
                    canvas.drawLine(content.left, at, content.right, at, line);
                }
            }
            if (axis.isDrawLabelsEnabled()) {
                if (isX) {
                    canvas.drawText(axis.label(value), at, content.bottom + text.getTextSize() + dp(2), text);
                } else {
                    canvas.drawText(axis.label(value), content.left - dp(3), at + text.getTextSize() / 3, text);
                }
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            line.setColor(axis.getAxisLineColor());
            line.setStrokeWidth(dp(axis.getAxisLineWidth()));
            if (isX) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, line);
            } else {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, line);
            }
        }
        String unit = isX ? mXAxis.getxUnit() : ((YAxis) axis).getyUnit();
        if (unit != null && !unit.isEmpty()) {
            text.setTextAlign(isX ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(unit, isX ? content.right : content.left + dp(2),
                    isX ? content.bottom - dp(2) : content.top + text.getTextSize(), text);
        }
    }

    private void drawLimitLines(Canvas canvas, AxisBase axis, boolean isX, Matrix valueToPixel, RectF content) {
        float[] point = new float[2];
        for (LimitLine limit : axis.getLimitLines()) {
            point[0] = limit.getLimit();
            point[1] = limit.getLimit();
            valueToPixel.mapPoints(point);
            line.setColor(limit.getLineColor());
            line.setStrokeWidth(dp(limit.getLineWidth()));
            line.setPathEffect(limit.getDashPathEffect());
            if (isX) {
                canvas.drawLine(point[0], content.top, point[0], content.bottom, line);
            } else {
                canvas.drawLine(content.left, point[1], content.right, point[1], line);
            }
            text.setColor(limit.getTextColor());
            text.setTextSize(dp(limit.getTextSize()));
            text.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(limit.getLabel(), isX ? point[0] + dp(2) : content.left + dp(2),
                    isX ? content.top + text.getTextSize() : point[1] - dp(2), text);
        }
        line.setPathEffect(null);
    }
}
