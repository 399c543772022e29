/*
 * A view that hosts one Indicator drawable and draws it in a centred square. setIndicator
 * registers the view as the drawable's callback, so the drawable's own invalidations redraw the
 * view; verifyDrawable accepts them. Visibility changes and attachment both go through
 * updateAnimation, which runs the animators only while the view is visible and attached. The
 * bounds are recomputed on each size change.
 */
package cn.veltanix.netmaster.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a loading animation (an Indicator, twelve fading bars by default) centred in the view. It
 * runs while the view is shown and attached, and stops when it is hidden.
 */
public class AvloadingIndicatorView extends View {
    private Indicator indicator;

    public AvloadingIndicatorView(Context context) {
        this(context, null);
    }

    public AvloadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting a default here means onDraw and updateBounds find an indicator from the start.
        setIndicator(new LineSpinFadeLoaderIndicator());
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicator indicator) {
        if (this.indicator != null) {
            // The old indicator is stopped and unhooked so that its animators no longer redraw
            // this view.
            this.indicator.stop();
            this.indicator.setCallback(null);
        }
        this.indicator = indicator;
        // Makes the drawable's invalidateSelf reach this view; without it the animation would not
        // repaint.
        indicator.setCallback(this);
        // During construction the size is still 0, so the bounds stay empty until onSizeChanged
        // sets them.
        updateBounds(getWidth(), getHeight());
        updateAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animators are ended on detach so they do not keep running for a view that is off
        // screen.
        if (indicator != null) {
            indicator.stop();
        }
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        if (indicator == null) {
            return;
        }
        // Both conditions are needed. A visible view that is not attached, or an attached view
        // that is hidden, stops the animation.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    /**
     * A square as large as the padded view allows, centred.
     */
    private void updateBounds(int w, int h) {
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // Clamped at 0 for padding larger than the view. For example, 200x100 with padding 10
        // gives a 180x80 area, a side of 80, left 60 and top 10.
        int side = Math.max(0, Math.min(width, height));
        int left = getPaddingLeft() + (width - side) / 2;
        int top = getPaddingTop() + (height - side) / 2;
        indicator.setBounds(left, top, left + side, top + side);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from our own indicator through; any other drawable is left to the
        // View default.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }
}
