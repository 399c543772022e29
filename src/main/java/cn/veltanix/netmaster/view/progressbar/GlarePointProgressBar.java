/*
 * A ProgressBar subclass that, when XML attributes are supplied, reads a fill color, builds an
 * anti-aliased paint from it and decodes an indicator bitmap at construction. Progress and color
 * changes only call invalidate, and the empty onDraw override means neither the paint nor the
 * bitmap is drawn, nor is the base ProgressBar drawing. restoreBitmap lets the owner free the
 * bitmap.
 */
package cn.veltanix.netmaster.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.veltanix.netmaster.R;

public class GlarePointProgressBar extends ProgressBar {

    private Paint fillPaint = null;
    private int fillColor;
    private Bitmap progressBitmap = null;
    private static final float Y_OF_LINE_TIMES = 2;
    private static final float START_OF_PICTURE_TIMES = 3;

    public GlarePointProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public GlarePointProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GlarePointProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Without a context or attributes this returns before creating fillPaint or the bitmap, so
     * both stay null and fillColor stays 0.
     */
    private void init(Context context, AttributeSet attrs) {

        if (context == null || attrs == null) {
            return;
        }
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
            // Index 1 of the MagicProgressBar styleable gives the fill color, with 0 as the
            // default when unset.
            fillColor = typedArray.getColor(1, 0);
        } finally {
            // The TypedArray is recycled in finally so it is returned even when reading the color
            // throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        progressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.indecator_video_progress);
    }

    /**
     * Returns progress as a fraction of max, for example 30 of 120 gives 0.25, and 0 when max is 0
     * or less, avoiding a division by zero.
     */
    private float getScale(int progress) {

        float scale = 0;
        int max = getMax();
        if (max > 0) {
            scale = (float) progress / (float) max;
        }
        return scale;
    }

    public void setFillColor(int color) {

        if (fillColor != color) {
            fillColor = color;
            // fillPaint is null when the view was built without attributes, so only the stored
            // color is updated then.
            if (fillPaint != null) {
                fillPaint.setColor(color);
            }
            invalidate();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }

    //回收进度图片，释放内存
    public void restoreBitmap() {
        // Nulling the field after recycling makes a second call do nothing.
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            progressBitmap.recycle();
            progressBitmap = null;
        }
    }
}
