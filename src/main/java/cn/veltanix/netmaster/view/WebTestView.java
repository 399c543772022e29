/*
 * Inflates the web test layout straight into this LinearLayout, then overrides measuring and
 * layout so the first child fills the whole view instead of being arranged by LinearLayout.
 */
package cn.veltanix.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.veltanix.netmaster.R;

public class WebTestView extends LinearLayout {
    public WebTestView(Context context) {
        super(context);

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
        // Only child 0 is placed, at this view's origin with its full width and height; the given
        // bounds are ignored.
        View view = getChildAt(0);
        view.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Size comes from the specs whatever their mode, so wrap_content fills the offered space.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
