/*
 * Builds a video test screen from one inflated layout: each constructor inflates it, looks up the
 * surface, progress bars, tip text, icon and buffered-speed text, and adds the inflated root as
 * the only child. Measuring and layout then stretch that child over this view's full area, and
 * callers reach the inner widgets through the getters.
 */
package cn.veltanix.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.view.progressbar.AvloadingIndicatorView;
import com.huawei.hwbest.ui.view.progressbar.GlarePointProgressBar;

public class VideoTestView extends ViewGroup {

    private SurfaceView mSurfaceView;
    private ImageView imageView;
    private GlarePointProgressBar progressBar;

    private TextView mediaPlayerTips;
    private AvloadingIndicatorView mediaPlayerProgreesBar;

    private TextView bufferedSpeed;

    public VideoTestView(Context context) {
        super(context);
        initView(context);
    }

    public VideoTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with a null root drops the layout root's own XML layout params, so the
     * MATCH_PARENT params passed to addView are the ones the child keeps.
     */
    private void initView(Context context) {
        View view = View.inflate(context, R.layout.video_test_view, null);

        mSurfaceView = view.findViewById(R.id.surface_view);

        progressBar = view.findViewById(R.id.new_progress_bar);

        imageView = view.findViewById(R.id.iv_voice);

        mediaPlayerTips = view.findViewById(R.id.media_player_tips);

        mediaPlayerProgreesBar = view.findViewById(R.id.media_player_progrees_bar);

        bufferedSpeed = view.findViewById(R.id.buffered_speed);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    /**
     * Only the glare progress bar and the buffered-speed text are reset; the tips text, loading
     * indicator, icon and surface keep whatever state callers left them in.
     */
    public void resetViews() {
        progressBar.setProgress(0);
        bufferedSpeed.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Expects the inflated layout at child 0 and ignores the l, t, r, b bounds, placing it at
        // this view's origin with its full width and height.
        View view = getChildAt(0);
        view.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Spec sizes are used whatever the mode, so under wrap_content this view takes all the
        // space offered, e.g. an AT_MOST 1080 width measures as 1080.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public GlarePointProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Setters like this one only swap the stored reference; the view tree built in initView stays
     * as it was.
     */
    public void setProgressBar(GlarePointProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ImageView getVoiceIv() {
        return imageView;
    }

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }

    public void setmSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    public TextView getMediaPlayerTips() {
        return mediaPlayerTips;
    }

    public void setMediaPlayerTips(TextView mediaPlayerTips) {
        this.mediaPlayerTips = mediaPlayerTips;
    }

    public AvloadingIndicatorView getMediaPlayerProgreesBar() {
        return mediaPlayerProgreesBar;
    }

    public void setMediaPlayerProgreesBar(AvloadingIndicatorView mediaPlayerProgreesBar) {
        this.mediaPlayerProgreesBar = mediaPlayerProgreesBar;
    }

    public TextView getBufferedSpeed() {
        return bufferedSpeed;
    }

    public void setBufferedSpeed(TextView bufferedSpeed) {
        this.bufferedSpeed = bufferedSpeed;
    }
}
