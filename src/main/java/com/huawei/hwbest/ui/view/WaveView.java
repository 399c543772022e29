/*
 * Draws a faint white wave that fills the lower half of the view and scrolls sideways without end.
 * Each layout pass records the size, sets the wave length to the full width and the rest line to
 * half the height, then restarts a looping animator whose value becomes the horizontal offset.
 * Every animation frame invalidates, and onDraw rebuilds the path from that offset. closeAni stops
 * the loop, and only the next layout pass starts it again.
 */
package com.huawei.hwbest.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.huawei.hwbest.R;

/**
 * 水波
 *
 */
public class WaveView extends View {
    /**
     * Distance in pixels of the control points from the rest line; the drawn quadratic curve
     * reaches half of it, so crests rise 50 pixels.
     */
    private final int waveHeight = 100;

    private int waveWidth;

    private float offset = 0f;

    private Paint mPaint;

    private int baseLine;

    private int width = 0;

    private int height = 0;

    private static final int TWO_ZERO = 2000;

    private static final int ONEHUNDREN = 100;

    private static final int TRITY = 30;

    /**
     * 动画代码
     */
    private ValueAnimator mAnimator;

    private int animatorTime = TWO_ZERO;

    private static final int MINUS_THREE = -3;

    private static final int NUM_THREE = 3;

    private static final int NUM_TWO = 2;


    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WaveView(Context context) {
        super(context);
        initView(context, null);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private Path getPath() {
        int halfWaveWidth = waveWidth / 2;
        Path path = new Path();
        // 移动到最左外面 再偏移x轴向左一个单位 保证有波动
        path.moveTo(0 - NUM_THREE * halfWaveWidth, baseLine);

        // Five quadratic segments, each half a wave long, for i from -3 to 1. With a width of 400
        // the half is 200: the path starts at x = -600 and the last segment ends at 400 + offset,
        // so any offset from 0 to 400 still covers the visible width.
        for (int i = MINUS_THREE; i < 2; i++) {
            // 控制点Y轴的高低决定上下趋势
            path.quadTo(i * halfWaveWidth + halfWaveWidth / NUM_TWO + offset, getWaveHeigh(i),
                    i * halfWaveWidth + halfWaveWidth + offset,
                    baseLine);
        }

        // After the curve the path drops to the bottom-right and bottom-left corners, and close
        // returns to the start, so the area under the wave is filled.
        path.lineTo(width, height);

        path.lineTo(0, height);

        path.close();
        return path;
    }

    private int getWaveHeigh(int i) {
        // Java keeps the sign in %, so -3 % 2 is -1 and odd negative indexes also take the higher
        // crest; alternating segments bend up and down.
        if (i % 2 == 0) {
            return baseLine + waveHeight;
        } else {
            return baseLine - waveHeight;
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.WaveView);
            if (typedArray != null) {
                // 第二个参数为默认值
                animatorTime = typedArray.getInt(R.styleable.WaveView_animatorTime, TWO_ZERO);
                typedArray.recycle();
            }
        }

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        // Alpha 30 out of 255 keeps the fill faint.
        mPaint.setAlpha(TRITY);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void updateXcontrol() {
        closeAni();
        // Moving the offset from 0 to waveWidth shifts the curve by two half waves, one full
        // crest-and-trough period, so each repeat starts where the last one ended with no visible
        // jump.
        mAnimator = ValueAnimator.ofFloat(0, waveWidth);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                offset = currentValue;
                postInvalidate();
            }
        });
        mAnimator.setDuration(animatorTime);
        // -1 is ValueAnimator.INFINITE.
        mAnimator.setRepeatCount(-1);
        mAnimator.start();
    }

    public void closeAni() {
        // Cancelling before dropping the reference stops the old listener from posting redraws;
        // updateXcontrol calls this first so two animators never write offset at once.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(getPath(), mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Runs on every layout pass, so each pass restarts the animation from offset 0.
        waveWidth = width;
        baseLine = height / NUM_TWO;
        updateXcontrol();

    }
}
