/*
 * Draws a progress bar over the standard ProgressBar drawing: an indicator bitmap whose right edge
 * sits at the progress position, plus, when a fill colour is set, a grey track across the full
 * width and a coloured line from the left edge up to the bitmap. The fill colour comes from the
 * MagicProgressBar styleable. The bitmap and paint are created only when attributes are supplied,
 * so a bar built from code alone draws no bitmap or lines. Every progress change forces a redraw.
 * After restoreBitmap releases the bitmap, onDraw skips both the bitmap and the lines.
 */
package com.huawei.hwbest.ui.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;

public class GlarePointProgressBar extends ProgressBar {
    private static final float START_OF_PICTURE_TIMES = 3.0f;
    private static final float Y_OF_LINE_TIMES = 2.0f;
    private static final AppLogger LOG = new AppLogger("GlarePointProgressBar");
    private int fillColor;
    private Paint fillPaint = null;
    private Bitmap progressBitmap = null;

    public GlarePointProgressBar(final Context context) {
        super(context);
        init(context, null);
    }

    public GlarePointProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GlarePointProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Returns progress as a fraction of max, e.g. 30 of 120 gives 0.25; a max of 0 or less gives 0
     * rather than dividing by zero.
     */
    private float getScale(final int progress) {
        return getMax() > 0 ? (float) progress / (float) getMax() : 0;
    }

    private void init(final Context context, final AttributeSet attrs) {
        // With no attributes, fillColor stays 0 and fillPaint and progressBitmap stay null.
        if (context == null || attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
            // A default of 0 means no fill lines are drawn until setFillColor gives a non-zero
            // colour.
            fillColor = a.getColor(R.styleable.MagicProgressBar_mpb_fill_color, 0);
        } finally {
            if (a != null) {
                // Recycled in finally so the TypedArray is returned even if reading the colour
                // throws.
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
            // save returns the count to pass to restoreToCount at the end of onDraw.
            id = canvas.save();
            // Progress position in pixels, e.g. 0.25 of a 400 px width gives 100.
            float location = scale * width;
            if (progressBitmap != null && location > 0) {
                // Places the bitmap's right edge at the progress position; a 24 px wide bitmap at
                // location 100 starts at 76.
                float start = (location - progressBitmap.getWidth());
                canvas.drawBitmap(progressBitmap, start, 0, null);
                // Pops the save made above and pushes a new one, so the restore in finally still
                // has a save to match.
                canvas.restore();
                canvas.save();
            }
            if (fillColor != 0 && progressBitmap != null && location > 0) {
                // Ends the line a third of the bitmap width before the progress point, e.g. 100 -
                // 24/3 = 92, so the line end is hidden under the bitmap.
                float pictureStart = (location - (progressBitmap.getWidth() / START_OF_PICTURE_TIMES));
                // Centres the lines vertically on the bitmap, e.g. y = 10 for a 20 px tall bitmap.
                float yOfLine = (progressBitmap.getHeight() / Y_OF_LINE_TIMES);
                float height = this.getResources().getDimension(R.dimen.test_progress_height);
                fillPaint.setStrokeWidth(height);

                // The grey full-width track is drawn first so the coloured line drawn next covers
                // its left part; the paint is then set back to fillColor.
                fillPaint.setColor(getResources().getColor(R.color.grey_7f000000));
                canvas.drawLine(width, yOfLine, 0, yOfLine, fillPaint);
                fillPaint.setColor(fillColor);
                canvas.drawLine(pictureStart, yOfLine, 0, yOfLine, fillPaint);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from drawing is logged rather than rethrown, and the
            // canvas is still restored.
            LOG.error(e.toString());
        } finally {
            canvas.restore();
        }
        canvas.restoreToCount(id);
    }

    public void restoreBitmap() {
        // Recycles the bitmap and clears the field; nothing reloads it, so later draws show
        // neither the bitmap nor the lines.
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            progressBitmap.recycle();
            progressBitmap = null;
        }
    }

    public void setFillColor(final int color) {
        // Setting the current colour again neither changes the paint nor triggers a redraw.
        if (fillColor != color) {
            fillColor = color;
            // Creates the paint when init skipped it because there were no attributes.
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
        // Forces a redraw so the bitmap and lines follow the new progress value.
        invalidate();
    }
}
