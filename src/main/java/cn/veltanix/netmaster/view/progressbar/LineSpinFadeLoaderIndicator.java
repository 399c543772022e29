/*
 * Draws a spinner of twelve rounded bars arranged around a circle, each turned to follow its
 * position and faded by its own entry in the inherited alphas array. For each bar the canvas is
 * saved, moved to a point from circleAt and rotated, the bar is drawn around the new origin, and
 * the canvas is restored.
 */
package cn.veltanix.netmaster.view.progressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class LineSpinFadeLoaderIndicator extends BallSpinFadeLoaderIndicator {

    private static final int DRAW_COUNT = 12;
    private static final float WIDTH_SCALE = 2.5f;
    private static final float RECT_WIDTH_SCALE = 1.8f;
    private static final float RECT_HEGIHT_SCALE = 2f;
    private static final int RADIUS_X = 2;
    private static final int RADIUS_Y = 2;
    private static final float RADIUS_STEP = 14;
    private static final int OFFSET_ANGLE = 30;
    private static final double PI_COUNT = 6;

    @Override
    public void draw(Canvas canvas, Paint paint) {

        // Bar thickness scales with width, for example a width of 140 gives 10, so the ring radius
        // is 140 / 2.5 - 10 = 46 and each bar is 36 long and 10 high.
        float circleThickness = getWidth() / RADIUS_STEP;
        for (int i = 0; i < DRAW_COUNT; ++i) {
            canvas.save();
            // PI / 6 radians per step equals the 30 degrees of OFFSET_ANGLE, so twelve steps cover
            // the full circle and each bar's rotation matches its angle on the ring.
            Point currentPoint = circleAt(getWidth(), getHeight(), getWidth() / WIDTH_SCALE - circleThickness, (Math.PI / PI_COUNT) * i);
            canvas.translate(currentPoint.getXc(), currentPoint.getYc());
            canvas.rotate(i * OFFSET_ANGLE);
            paint.setAlpha(alphas[i]);
            canvas.drawRoundRect(new RectF(-RECT_WIDTH_SCALE * circleThickness, -circleThickness / RECT_HEGIHT_SCALE, RECT_WIDTH_SCALE * circleThickness, circleThickness / RECT_HEGIHT_SCALE),
                    RADIUS_X, RADIUS_Y, paint);
            // Restoring per bar keeps each translate and rotate from adding to the next bar's.
            canvas.restore();
        }
    }

}
