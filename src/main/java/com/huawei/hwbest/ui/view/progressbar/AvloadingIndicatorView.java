package com.huawei.hwbest.ui.view.progressbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's loading view (cn AvloadingIndicatorView) with the engine's own bars. The layout
 * video_test_view names this class, so both video test views can cast it to their package's
 * type.
 */
public class AvloadingIndicatorView extends cn.veltanix.netmaster.view.progressbar.AvloadingIndicatorView {
    public AvloadingIndicatorView(Context context) {
        this(context, null);
    }

    public AvloadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndicator(new LineSpinFadeLoaderIndicator());
    }
}
