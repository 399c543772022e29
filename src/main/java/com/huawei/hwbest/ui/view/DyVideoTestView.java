/*
 * Compound view that inflates one video test layout and hosts it as a child stretched over its
 * whole area. Every constructor runs initView, which keeps references to the surface, the progress
 * bar, the buffering tips, the loading indicator and the buffered speed text. Callers drive those
 * views through the getters, while onMeasure and onLayout size the hosted layout to this view.
 */
package com.huawei.hwbest.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hwbest.R;
import com.huawei.hwbest.ui.view.progressbar.AvloadingIndicatorView;
import com.huawei.hwbest.ui.view.progressbar.GlarePointProgressBar;

/**视频测试
 *
 * viewgroup
 *
 */
public class DyVideoTestView extends ViewGroup {

    /**视频播放界面
     */
    private SurfaceView mSurfaceView;

    /**视频播放百分比
     */
    private GlarePointProgressBar progressBar;

    /** 缓冲
     */
    private TextView mediaPlayerTips;

    private AvloadingIndicatorView mediaPlayerProgreesBar;

    /**缓冲速度
     */
    private TextView bufferedSpeed;

    public DyVideoTestView(Context context) {
        super(context);
        initView(context);
    }


    public DyVideoTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DyVideoTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the layout root's own layout params are not applied; addView
        // supplies match-parent params instead.
        View  view = View.inflate(context, R.layout.frag_dou_video,null);
        mSurfaceView = view.findViewById(R.id.surface_view);
        progressBar = view.findViewById(R.id.new_progress_bar);
        mediaPlayerTips = view.findViewById(R.id.media_player_tips);
        mediaPlayerProgreesBar = view.findViewById(R.id.media_player_progrees_bar);
        bufferedSpeed = view.findViewById(R.id.buffered_speed);
        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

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

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relies on the child that initView added at index 0, which gets this view's full bounds.
        getChildAt(0).layout(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size given by each spec, whatever its mode, and measures the child with the
        // same specs unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthMeasureSpec = widthMeasureSpec;
        int childHeightMeasureSpec = heightMeasureSpec;
        getChildAt(0).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        setMeasuredDimension(width,height);
    }

    /**
     * The setters only replace the stored reference; the inflated view in the hierarchy stays as
     * it is.
     */
    public void setBufferedSpeed(TextView bufferedSpeed) {
        this.bufferedSpeed = bufferedSpeed;
    }

    public void setMediaPlayerProgreesBar(AvloadingIndicatorView mediaPlayerProgreesBar) {
        this.mediaPlayerProgreesBar = mediaPlayerProgreesBar;
    }

    public void setMediaPlayerTips(TextView mediaPlayerTips) {
        this.mediaPlayerTips = mediaPlayerTips;
    }

    public void setProgressBar(GlarePointProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setmSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }
}
