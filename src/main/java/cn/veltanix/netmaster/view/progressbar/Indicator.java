/*
 * The base for a loading animation drawn as a Drawable, with one shared paint. The animator list
 * is built lazily on the first start and reused after that. Update listeners are kept in a map by
 * animator: stop removes every listener, and start adds the stored ones back. Subclasses read
 * animator values through checkArray and call postInvalidate so that the hosting view redraws.
 */
package cn.veltanix.netmaster.view.progressbar;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A loading animation drawn as a Drawable: the subclass makes its animators, which change its
 * values, and draws itself from them on every frame. start runs the animators, stop ends them.
 */
public abstract class Indicator extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept apart from the animators so start can attach the listeners again after stop has
     * stripped them.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;

    protected Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    /**
     * The listener is attached while the animation runs.
     */
    public void addUpdateListener(ValueAnimator animator,
            ValueAnimator.AnimatorUpdateListener listener) {
        listeners.put(animator, listener);
    }

    /**
     * Stores the animator's current value at values[index].
     */
    public void checkArray(int index, int[] values, ValueAnimator animator) {
        // The cast requires an animator that yields Integer values, such as one from
        // ValueAnimator.ofInt.
        values[index] = (int) animator.getAnimatedValue();
    }

    public void postInvalidate() {
        // invalidateSelf reaches the callback view, which is AvloadingIndicatorView when this
        // indicator is hosted there.
        invalidateSelf();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    @Override
    public void start() {
        if (animators == null) {
            animators = onCreateAnimators();
        }
        // Counted as running if any animator has started, so a second start does not restart the
        // animations.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener listener = listeners.get(animator);
            if (listener != null) {
                // Removing before adding keeps a listener from being attached twice when an
                // animator still holds it.
                animator.removeUpdateListener(listener);
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // Removes every update listener, including ones not stored in the map, and end jumps
            // each animator to its final value.
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the default paint and the subclasses may draw partly transparent
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
