/*
 * Supplies the twelve looping alpha animators and the circle-position helper for spinner
 * indicators, while its own draw paints nothing. Each animator cycles through the values of the
 * shared alphas array, starting at a different point in the cycle and a few milliseconds later
 * than the one before. Its update listener passes the animator's index, the alphas array and the
 * animation to checkArray, then requests a redraw. A subclass's draw reads alphas to fade each
 * element.
 */
package com.huawei.hwbest.ui.view.progressbar;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallSpinFadeLoaderIndicator extends Indicator {
    private static final int NUM_INDEX_11 = 11;
    private static final int NUM_INDEX_10 = 10;
    private static final int NUM_INDEX_9 = 9;
    private static final int NUM_INDEX_8 = 8;
    private static final int NUM_INDEX_7 = 7;
    private static final int NUM_INDEX_6 = 6;
    private static final int NUM_INDEX_5 = 5;
    private static final int NUM_INDEX_4 = 4;
    private static final int NUM_INDEX_3 = 3;
    private static final int NUM_INDEX_2 = 2;
    private static final float NUM_2 = 2.0f;
    private static final int ALPHA_245 = 245;
    private static final int ALPHA_223 = 223;
    private static final int ALPHA_202 = 202;
    private static final int ALPHA_181 = 181;
    private static final int ALPHA_160 = 160;
    private static final int ALPHA_139 = 139;
    private static final int ALPHA_118 = 118;
    private static final int ALPHA_93 = 93;
    private static final int ALPHA_72 = 72;
    private static final int ALPHA_51 = 51;
    private static final int ALPHA_30 = 30;
    private static final int ALPHA_10 = 10;
    private static final int ANIMATOR_DURATION = 840;
    private static final int ANIMATOR_COUNT = 12;
    private static final long ANIMATOR_DELAY_STEP = 6;

    /**
     * Twelve values falling from 245 to 10, one per element; the modulo-12 indexing in
     * onCreateAnimators needs exactly ANIMATOR_COUNT entries here.
     */
    protected int[] alphas = new int[] { ALPHA_245, ALPHA_223, ALPHA_202,
            ALPHA_181, ALPHA_160, ALPHA_139, ALPHA_118, ALPHA_93, ALPHA_72,
            ALPHA_51, ALPHA_30, ALPHA_10};
    protected ArrayList<ValueAnimator> animators = new ArrayList<>();

    @Override
    public void draw(final Canvas canvas, final Paint paint) {
        // Empty interface implementation
    }

    /**
     * Returns the point at distance radius from the view centre, with angle in radians; for width
     * 100, height 100, radius 30 and angle 0 it gives (80, 50).
     */
    Point circleAt(final int width, final int height,
                   final float radius, final double angle) {
        float x = (float) (width / NUM_2 + radius * Math.cos(angle));
        float y = (float) (height / NUM_2 + radius * Math.sin(angle));

        return new Point(x, y);
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        // Each pass builds one animator for element i, so one call adds twelve animators.
        for (int i = 0; i < ANIMATOR_COUNT; i++) {
            // counter runs from 12 down to 1, so the value sequence is the same cycle rotated: i =
            // 0 starts at alphas[0] = 245, and i = 1 starts at alphas[11] = 10 and then wraps to
            // 245.
            int counter = ANIMATOR_COUNT - i;
            ValueAnimator animator = ValueAnimator
                    .ofInt(alphas[counter % ANIMATOR_COUNT],
                            alphas[(counter + 1) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_2) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_3) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_4) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_5) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_6) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_7) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_8) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_9) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_10) % ANIMATOR_COUNT],
                            alphas[(counter + NUM_INDEX_11) % ANIMATOR_COUNT]);
            animator.setDuration(ANIMATOR_DURATION);
            // -1 is ValueAnimator.INFINITE, so each animator loops until it is stopped.
            animator.setRepeatCount(-1);
            // Delays step by 6 ms, so they range from 0 ms for i = 0 to 66 ms for i = 11.
            animator.setStartDelay(i * ANIMATOR_DELAY_STEP);

            // Copies the loop index into a final local so the lambda can capture it.
            final int currentIndex = i;
            addUpdateListener(animator, (animation) -> {
                checkArray(currentIndex, alphas, animation);
                postInvalidate();
            });
            animators.add(animator);
        }
        // Returns the animators field itself, not a copy.
        return animators;
    }

    /**
     * Immutable x/y pair returned by circleAt.
     */
    static final class Point {
        private final float xc;
        private final float yc;

        Point(float xc, float yc) {
            this.xc = xc;
            this.yc = yc;
        }

        public float getXc() {
            return xc;
        }

        public float getYc() {
            return yc;
        }
    }
}
