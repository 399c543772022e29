/*
 * Draws a video progress bar over the standard ProgressBar drawing: an indicator bitmap whose
 * right edge sits at the progress position, plus a gradient line from the left edge up to the
 * bitmap when a fill colour is set. The gradient runs from the fill colour near the progress point
 * to the background colour at x = 0, and both colours come from the MagicProgressBar styleable.
 * The bitmap and paint are created only when attributes are supplied. Every progress change forces
 * a redraw.
 */
package com.huawei.hwbest.ui.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;

/**
 * progress bar for video player
 */
public class VideoProgressBar extends ProgressBar {
    private static final AppLogger LOG = new AppLogger("VideoProgressBar");
    private static final float A_THIRD_APART = 3.0f;
    private static final float HALF_NUM = 2.0f;
    private int fillColor;
    private Paint fillPaint = null;
    private int endColor;
    private Bitmap progressBitmap = null;

    public VideoProgressBar(final Context context) {
        super(context);
        init(context, null);
    }

    public VideoProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Returns progress as a fraction of max, e.g. 50 of 200 gives 0.25; a max of 0 or less gives
     * 0.
     */
    private float getScale(final int progress) {
        return getMax() > 0 ? (float) progress / (float) getMax() : 0;
    }

    private void init(final Context context, final AttributeSet attrs) {
        // With no attributes, both colours stay 0 and fillPaint and progressBitmap stay null.
        if (context == null || attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
            fillColor = a.getColor(R.styleable.MagicProgressBar_mpb_fill_color, 0);
            // The left end colour of the gradient; it defaults to 0.
            endColor = a.getColor(R.styleable.MagicProgressBar_mpb_background_color, 0);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        progressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.indecator_video_progress);
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        int id = 0;
        try {
            int width = getMeasuredWidth();
            int progress = getProgress();
            float scale = getScale(progress);
            super.onDraw(canvas);
            // The count returned here is passed to restoreToCount at the end of onDraw.
            id = canvas.save();
            float location = scale * width;
            if (progressBitmap != null && location > 0) {
                // Puts the bitmap's right edge at the progress position, e.g. 100 - 24 = 76.
                float start = (location - progressBitmap.getWidth());
                canvas.drawBitmap(progressBitmap, start, 0, null);
                // Swaps the outstanding save for a fresh one, so the restore in finally still has
                // a save to match.
                canvas.restore();
                canvas.save();
            }
            if (fillColor != 0 && progressBitmap != null && location > 0) {
                // Ends the line a third of the bitmap width before the progress point, e.g. 100 -
                // 8 = 92, so the bitmap covers its end.
                float pictureStart = (location - (progressBitmap.getWidth() / A_THIRD_APART));
                float yOfLine = (progressBitmap.getHeight() / HALF_NUM);
                float height = this.getResources().getDimension(R.dimen.test_progress_height);
                // A new gradient is built on every draw because its start point follows progress;
                // fillColor sits at pictureStart and endColor at x = 0, so the line shifts toward
                // endColor at the left edge.
                LinearGradient shader = new LinearGradient(pictureStart, yOfLine, 0, yOfLine, fillColor, endColor, Shader.TileMode.REPEAT);
                // Once a shader is set on the paint, the shader supplies the line colour, so a new
                // fill colour reaches the line through the next gradient built here.
                fillPaint.setShader(shader);
                fillPaint.setStrokeWidth(height);
                canvas.drawLine(pictureStart, yOfLine, 0, yOfLine, fillPaint);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from drawing is logged rather than rethrown.
            LOG.error(e.toString());
        } finally {
            canvas.restore();
        }
        canvas.restoreToCount(id);

    }

    public void setFillColor(final int color) {
        // Setting the current colour again does nothing.
        if (fillColor != color) {
            fillColor = color;
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
            }
            fillPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    public synchronized void setProgress(final int progress) {
        super.setProgress(progress);
        // Forces a redraw so the bitmap and gradient line follow the new progress value.
        invalidate();
    }

}
