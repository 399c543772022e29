/*
 * Shows the web_test_view layout and makes its first child fill the whole view, bypassing
 * LinearLayout's own placement. Measurement takes the offered spec sizes as this view's size,
 * whatever the children need.
 */
package com.huawei.hwbest.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.hwbest.R;

public class WebTestView extends LinearLayout {
    public WebTestView(Context context) {
        super(context);
        // Inflates with this as the root, so the layout's contents are added as children right
        // away.
        LayoutInflater.from(context).inflate(R.layout.web_test_view, this);
    }

    public WebTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.web_test_view, this);
    }

    public WebTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.web_test_view, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only child 0 is placed, over the full area; any further child gets no position here.
        View child = getChildAt(0);
        child.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super first measures the children as a LinearLayout, then the size is replaced by the
        // spec sizes and child 0 is measured again with the unchanged specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSpec = MeasureSpec.getSize(widthMeasureSpec);
        int hSpec = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wSpec, hSpec);

        View child = getChildAt(0);
        child.measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(wSpec, hSpec);
    }
}
