/*
 * Builds twelve endlessly repeating integer animators that step through a fixed alpha table, each
 * starting at a different point in the table and delayed a little more than the one before. Every
 * update passes the animator's index and the table to checkArray in the base class and requests a
 * redraw. draw paints nothing here; circleAt gives a point at an angle around the view's middle.
 */
package cn.veltanix.netmaster.view.progressbar;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallSpinFadeLoaderIndicator extends Indicator {
  //animation duration
  private static final int ANIMATOR_DURATION = 840;

  //animators count
  private static final int ANIMATOR_COUNT = 12;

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

  private static final float NUM_2 = 2.0f;

  private static final int NUM_INDEX_2 = 2;
  private static final int NUM_INDEX_3 = 3;
  private static final int NUM_INDEX_4 = 4;
  private static final int NUM_INDEX_5 = 5;
  private static final int NUM_INDEX_6 = 6;
  private static final int NUM_INDEX_7 = 7;
  private static final int NUM_INDEX_8 = 8;
  private static final int NUM_INDEX_9 = 9;
  private static final int NUM_INDEX_10 = 10;
  private static final int NUM_INDEX_11 = 11;
  //start delay step between animators
  private static final long ANIMATOR_DELAY_STEP = 6L;

  //alpha values for circles
  protected int[] alphas = {
    ALPHA_245, ALPHA_223, ALPHA_202, ALPHA_181, ALPHA_160, ALPHA_139, ALPHA_118,
    ALPHA_93, ALPHA_72, ALPHA_51, ALPHA_30, ALPHA_10
  };

  //animators array
  protected ArrayList<ValueAnimator> animators = new ArrayList<>();

  @Override public ArrayList<ValueAnimator> onCreateAnimators() {

    // Animator i reads the table rotated by i: element k is alphas[(12 + k - i) % 12], and the
    // added 12 keeps every index in 0..11. For i = 0 the values run 245, 223 … 10; for i = 1 they
    // start at alphas[11] = 10, then 245, 223 …
    for (int i = 0; i < ANIMATOR_COUNT; i++) {
      final int[] intValues = new int[ANIMATOR_COUNT];
      intValues[0] = alphas[(12 - i) % ANIMATOR_COUNT];
      intValues[1] = alphas[(13 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_2] = alphas[(14 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_3] = alphas[(15 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_4] = alphas[(16 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_5] = alphas[(17 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_6] = alphas[(18 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_7] = alphas[(19 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_8] = alphas[(20 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_9] = alphas[(21 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_10] = alphas[(22 - i) % ANIMATOR_COUNT];
      intValues[NUM_INDEX_11] = alphas[(23 - i) % ANIMATOR_COUNT];

      ValueAnimator valueAnimator = ValueAnimator.ofInt(intValues);
      // One pass over all twelve values takes 840 ms and repeats forever; start delays are 6 ms
      // times i, so the last animator begins 66 ms after the first.
      valueAnimator.setDuration(ANIMATOR_DURATION);
      valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
      valueAnimator.setStartDelay(ANIMATOR_DELAY_STEP * i);

      // The loop variable is copied to an effectively final local so the lambda can capture it.
      final int index = i;
      addUpdateListener(valueAnimator, animation -> {
        checkArray(index, alphas, animation);
        postInvalidate();
      });

      animators.add(valueAnimator);
    }

    return animators;
  }

  @Override public void draw(Canvas canvas, Paint paint) {}

  static final class Point {
    private final float xc;
    private final float yc;

    Point(float xc, float yc) {
      super();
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

  /**
   * The angle is in radians, as Math.cos and Math.sin expect; with width and height 100, radius 40
   * and angle 0 the point is (90, 50), and at π/2 it is (50, 90).
   */
  Point circleAt(int width, int height, float radius, double angle){
    float xc = (float) (width/ NUM_2 + radius * (Math.cos(angle)));
    float yc = (float) (height/ NUM_2 + radius * (Math.sin(angle)));
    return new Point(xc, yc);
  }
}
