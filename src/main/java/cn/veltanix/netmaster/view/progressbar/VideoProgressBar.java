/*
 * A ProgressBar subclass that draws the standard bar, then an indicator bitmap whose right edge
 * sits at the progress position, then a gradient line from just inside that bitmap back to the
 * left edge. Colors come from XML attributes in init, and setFillColor can change the start color
 * later. Each setProgress call invalidates the view, so onDraw recomputes the position from
 * progress over max.
 */
package cn.veltanix.netmaster.view.progressbar;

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

import cn.veltanix.netmaster.R;

public class VideoProgressBar extends ProgressBar {

    private Paint fillPaint = null;
    private int fillColor;
    private int endColor;
    private Bitmap progressBitmap = null;
    private static final float HALF_NUM = 2;
    private static final float A_THIRD_APART = 3;

    public VideoProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Without attributes init returns early with a default anti-aliased fillPaint.
     */
    private void init(Context context, AttributeSet attrs) {

        // Both init paths create fillPaint, so setFillColor can use it without a null check, but
        // this path leaves progressBitmap null, so onDraw then draws only the base bar.
        if (context == null || attrs == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            return;
        }
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
            fillColor = typedArray.getColor(1, 0);
            // Index 0 of the styleable is the gradient's end color and index 1 its start color.
            endColor = typedArray.getColor(0, 0);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        progressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.indecator_video_progress);
    }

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
            fillPaint.setColor(color);
            invalidate();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Holds the count returned by canvas.save, which restoreToCount uses to return the stack
        // to its depth before that save.
        int countSave = 0;
        try {
            int viewWidth = getMeasuredWidth();

            float scale = getScale(getProgress());
            super.onDraw(canvas);

            countSave = canvas.save();
            // For example, width 300 and progress 40 of 100 give 120 pixels.
            float progressLen = scale * viewWidth;
            if (progressBitmap != null && progressLen > 0) {
                // Shifting left by the bitmap width puts its right edge at the progress point, so
                // a 30-pixel-wide bitmap at 120 is drawn from 90.
                float left = progressLen - progressBitmap.getWidth();
                canvas.drawBitmap(progressBitmap, left, 0, null);
                canvas.restore();
                canvas.save();
            }

            //在上边画一个线
            if (fillColor != 0 && progressLen > 0 && progressBitmap != null) {

                // The line starts a third of the bitmap width left of the progress point, for
                // example 120 - 30 / 3 = 110, so it ends under the bitmap; it is vertically
                // centred on the bitmap.
                float startPositionY = progressLen - progressBitmap.getWidth() / A_THIRD_APART;
                float posY = (float) progressBitmap.getHeight() / HALF_NUM;

                float progressHeigh = getResources().getDimension(R.dimen.test_progress_height);
                // The gradient spans exactly the drawn line, from fillColor at its start to
                // endColor at x = 0, so REPEAT tiling never shows.
                Shader linearGradient = new LinearGradient(startPositionY, posY, 0, posY, fillColor, endColor, Shader.TileMode.REPEAT);
                fillPaint.setShader(linearGradient);
                fillPaint.setStrokeWidth(progressHeigh);
                canvas.drawLine(startPositionY, posY, 0, posY, fillPaint);
            }
        } catch (IllegalArgumentException e) {
            //无视此类错误
        } finally {
            canvas.restore();
        }
        canvas.restoreToCount(countSave);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }
}
