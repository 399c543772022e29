/*
 * A container that inflates video_test_view and sizes it to fill itself, exposing the video
 * surface, progress bar, voice icon, tips label, loading indicator and buffered-speed label
 * through getters. Callers update the playback UI through these references, and resetViews puts
 * progress back to zero and hides the speed label between runs.
 */
package com.huawei.hwbest.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwbest.R;
import com.huawei.hwbest.ui.view.progressbar.AvloadingIndicatorView;
import com.huawei.hwbest.ui.view.progressbar.GlarePointProgressBar;

public class VideoTestView extends ViewGroup {
    private SurfaceView mSurfaceView;
    private GlarePointProgressBar progressBar;//刷新进度条
    private ImageView imageView;  // 音量调节控件
    public VideoTestView(Context context) {
        super(context);
        initView(context);
    }

    public VideoTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent and then added as the single child, which is the view that
        // getChildAt(0) returns in layout and measure.
        View view = View.inflate(context, R.layout.video_test_view, null);
        mSurfaceView = view.findViewById(R.id.surface_view);
        progressBar = view.findViewById(R.id.new_progress_bar);
        imageView = view.findViewById(R.id.iv_voice);
        mediaPlayerTips = (TextView) view.findViewById(R.id.media_player_tips);
        mediaPlayerProgreesBar = (AvloadingIndicatorView) view.findViewById(R.id.media_player_progrees_bar);
        bufferedSpeed = (TextView) view.findViewById(R.id.buffered_speed);
        // -1 is MATCH_PARENT for both width and height.
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        addView(view, layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the only child over the whole area; the l, t, r, b arguments are ignored because
        // child positions are relative to this view.
        View child = getChildAt(0);
        child.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measurement is replaced by the raw spec sizes, so this view takes the full
        // size its parent offers even under AT_MOST; a 1080 by 600 spec gives 1080 by 600.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSpec = MeasureSpec.getSize(widthMeasureSpec);
        int hSpec = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wSpec, hSpec);

        View child = getChildAt(0);
        // The child receives the parent's specs unchanged, so it is measured against the same
        // space as this view.
        child.measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(wSpec, hSpec);
    }

    /**
     * 缓存速度
     */
    private TextView bufferedSpeed;

    /**
     * 媒体播放器 -->监听label
     */
    private TextView mediaPlayerTips;


    public TextView getBufferedSpeed() {
        return bufferedSpeed;
    }

    public AvloadingIndicatorView getMediaPlayerProgreesBar() {
        return mediaPlayerProgreesBar;
    }

    public TextView getMediaPlayerTips() {
        return mediaPlayerTips;
    }

    public GlarePointProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Setters only swap the stored reference; the new view is not added to the layout, and the
     * inflated one stays on screen.
     */
    public void setBufferedSpeed(TextView bufferedSpeed) {
        this.bufferedSpeed = bufferedSpeed;
    }

    /**
     * 进度条
     */
    private AvloadingIndicatorView mediaPlayerProgreesBar;

    public void setMediaPlayerProgreesBar(AvloadingIndicatorView mediaPlayerProgreesBar) {
        this.mediaPlayerProgreesBar = mediaPlayerProgreesBar;
    }

    public void setMediaPlayerTips(TextView mediaPlayerTips) {
        this.mediaPlayerTips = mediaPlayerTips;
    }

    public void setProgressBar(GlarePointProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }

    public void setmSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    public ImageView getVoiceIv() {
        return imageView;
    }

    /**
     * Needs progressBar and bufferedSpeed to be non-null; the loading indicator and tips label are
     * left as they are.
     */
    public void resetViews() {
        progressBar.setProgress(0);
        bufferedSpeed.setVisibility(View.GONE);

    }
}
