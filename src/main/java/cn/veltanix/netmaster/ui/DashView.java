package cn.veltanix.netmaster.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.veltanix.netmaster.R;

/**
 * The speed dial of the family test: a 240° scale marked 0 to 1000 Mbps in steps that widen as
 * they go, the arc filled up to the speed shown, and a pointer at it while a test runs.
 */
public class DashView extends View {
    private static final int[] MARKS = {0, 1, 5, 10, 20, 50, 100, 200, 500, 1000};
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int trackColor;
    private final int valueColor;
    private int mRealTimeValue;
    private boolean showPointer = true;

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackColor = context.getColor(R.color.family_dial);
        valueColor = context.getColor(R.color.colorPrimary);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(context.getColor(R.color.family_label));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param value the speed in Mbps; values past the last mark stay at its end
     */
    public void setmRealTimeValue(int value) {
        mRealTimeValue = value;
        invalidate();
    }

    public void setShowPointer(boolean showPointer) {
        this.showPointer = showPointer;
        invalidate();
    }

    /** The angle of a speed: the marks are evenly spaced, the speed runs straight between two. */
    private float angleOf(int value) {
        float step = SWEEP_ANGLE / (MARKS.length - 1);
        for (int i = 1; i < MARKS.length; i++) {
            if (value <= MARKS[i]) {
                float part = (float) (Math.max(value, 0) - MARKS[i - 1]) / (MARKS[i] - MARKS[i - 1]);
                return START_ANGLE + step * (i - 1 + part);
            }
        }
        return START_ANGLE + SWEEP_ANGLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16;
        float radius = size / 2 - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(trackColor);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(valueColor);
        float angle = angleOf(mRealTimeValue);
        canvas.drawArc(oval, START_ANGLE, angle - START_ANGLE, false, arcPaint);

        textPaint.setTextSize(stroke * 1.2f);
        float labelRadius = radius - stroke * 2;
        for (int mark : MARKS) {
            double rad = Math.toRadians(angleOf(mark));
            canvas.drawText(String.valueOf(mark), cx + (float) (labelRadius * Math.cos(rad)),
                    cy + (float) (labelRadius * Math.sin(rad)) + stroke / 2, textPaint);
        }

        if (showPointer) {
            double rad = Math.toRadians(angle);
            arcPaint.setStrokeWidth(stroke / 3);
            canvas.drawLine(cx, cy, cx + (float) (radius * 0.7 * Math.cos(rad)),
                    cy + (float) (radius * 0.7 * Math.sin(rad)), arcPaint);
        }
    }
}
