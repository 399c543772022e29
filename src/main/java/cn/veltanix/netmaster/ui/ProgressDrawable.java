package cn.veltanix.netmaster.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * Drawable of fixed size, set once in the constructor and reported as its intrinsic size.
 */
public class ProgressDrawable extends Drawable {

    private int width;
    private int height;

    /**
     * Stroke width in pixels; the arcs are inset by half of it so the stroke stays inside the
     * bounds.
     */
    private int strokeWidth = 72;
    /**
     * A percentage from 0 to 100 whatever max is; max only sets the right-hand label.
     */
    private int progress;
    private int max;

    private Paint bgPaint = new Paint();
    private Paint progressPaint = new Paint();
    private TextPaint textPaint = new TextPaint();
    SweepGradient sweepGradient;

    private float textMargin = 16;

    public ProgressDrawable(int width, int height) {
        this.width = width;
        this.height = height;
        // The gradient sweeps around the drawable's centre, using integer-divided coordinates.
        sweepGradient = new SweepGradient(width / 2, height / 2, new int[]{Color.parseColor("#4de4ff"), Color.parseColor("#4d7bff")}, null);

        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#34363C"));

        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setShader(sweepGradient);

        textPaint.setTextSize(28);
        textPaint.setLetterSpacing(0.08f);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#4d8dff"));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // Angles run clockwise from three o'clock, so 135 starts at the lower left and a 270 sweep
        // ends at 45 on the lower right, leaving a gap at the bottom.
        int startAngle = 135;
        int sweepAngle = 270;

        int strokeHalf = strokeWidth / 2;
        canvas.drawArc(new RectF(strokeHalf, strokeHalf, width - strokeHalf,
                height - strokeHalf), startAngle, sweepAngle, false, bgPaint);
        canvas.drawArc(new RectF(strokeHalf, strokeHalf, width - strokeHalf,
                height - strokeHalf), startAngle, progress * (float) sweepAngle / 100f, false, progressPaint);
        drawMin(canvas);
        drawMax(canvas);
        canvas.restore();
    }

    // labels sit at the arc's lower-left and lower-right ends (45 degrees below centre)
    private void drawMin(Canvas canvas) {
        String s = "0M";
        int strokeHalf = strokeWidth / 2;
        // The radius is taken from width only, so the labels line up with the arc ends when width
        // equals height.
        float r = (width - strokeHalf * 2) / 2f;
        // 1 - sqrt(2)/2, about 0.293, is how far in from the ring's left edge the 45-degree end
        // point lies, in radii; e.g. width 400 gives r 164 and x1 of about 36 + 48 + 16 = 100.
        double x = 1 - Math.sqrt(2) / 2;
        float x1 = strokeHalf + (float) (r * x) + textMargin;
        // Centre height r + strokeHalf plus r/sqrt(2) is the arc end's height; ascent is negative,
        // so subtracting it moves the baseline down until the text's top sits there.
        float y1 = (float) (r / Math.sqrt(2) + r + strokeHalf) - textPaint.ascent();
        canvas.drawText(s, x1, y1, textPaint);
    }

    private void drawMax(Canvas canvas) {
        int strokeHalf = strokeWidth / 2;
        float r = (width - strokeHalf * 2) / 2f;
        double x = 1 - Math.sqrt(2) / 2;
        float textWidth = textPaint.measureText(max + "M");
        // Mirrors drawMin: the measured text width is subtracted so the label ends the same inset
        // from the right edge.
        float x1 = width - (strokeHalf + (float) (r * x) + textMargin) - textWidth;
        float y1 = (float) (r / Math.sqrt(2) + r + strokeHalf) - textPaint.ascent();
        canvas.drawText(max + "M", x1, y1, textPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public void setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
    }

    public void setMax(int max) {
        this.max = max;
    }
}
