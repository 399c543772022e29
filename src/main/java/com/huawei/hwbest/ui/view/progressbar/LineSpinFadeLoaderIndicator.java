/*
 * Draws a spinner of twelve rounded bars evenly spaced around the view centre, each turned to its
 * own angle and faded by the matching entry of the inherited alphas array.
 */
package com.huawei.hwbest.ui.view.progressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class LineSpinFadeLoaderIndicator extends BallSpinFadeLoaderIndicator {
    private static final double PI_COUNT = 6.0;
    private static final float RADIUS_STEP = 14.0f;
    private static final float WIDTH_SCALE = 2.5f;
    private static final int DRAW_COUNT = 12;
    private static final int RADIUS_X = 2;
    private static final int RADIUS_Y = 2;
    private static final float RECT_HEGIHT_SCALE = 2.0f;
    private static final float RECT_WIDTH_SCALE = 1.8f;
    private static final int OFFSET_ANGLE = 30;

    @Override
    public void draw(final Canvas canvas, final Paint paint) {
        // Bar size unit from the width, e.g. 140 / 14 = 10.
        float len = getWidth() / RADIUS_STEP;
        for (int i = 0; i < DRAW_COUNT; i++) {
            // Each bar's translate and rotate happen between save and restore, so they do not
            // build up from one bar to the next.
            canvas.save();

            // The ring radius is width/2.5 minus one unit, e.g. 56 - 10 = 46 for width 140; the
            // angle step of π/6 radians equals 30°, matching the rotation below.
            Point point = circleAt(getWidth(), getHeight(),
                    getWidth() / WIDTH_SCALE - len,
                    Math.PI / PI_COUNT * i);
            canvas.translate(point.getXc(), point.getYc());

            canvas.rotate(OFFSET_ANGLE * i);

            paint.setAlpha(alphas[i]);
            // The bar is centred on the translated origin, 3.6 units wide and 1 unit tall, e.g. 36
            // by 10 px.
            RectF rectF = new RectF(-RECT_WIDTH_SCALE * len,
                    -len / RECT_HEGIHT_SCALE,
                    RECT_WIDTH_SCALE * len, len / RECT_HEGIHT_SCALE);
            canvas.drawRoundRect(rectF, RADIUS_X, RADIUS_Y, paint);
            canvas.restore();
        }
    }
}
