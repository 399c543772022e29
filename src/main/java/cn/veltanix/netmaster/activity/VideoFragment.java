/*
 * Runs the video test and shows its results. The layout holds a VideoTestView, start and cancel
 * buttons and seven text lines. A VideoTestManager built on that view reports each metric through
 * a listener, and each callback writes one labelled line, so values appear as the test runs. Start
 * and cancel go straight to the manager, and the manager is released when the view is destroyed.
 */
package cn.veltanix.netmaster.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.entity.videotest.VideoResult;
import cn.veltanix.netmaster.manager.VideoTestManager;
import cn.veltanix.netmaster.view.VideoTestView;

/**
 * @description:视频测试
 */
public class VideoFragment extends Fragment {
    private Button start;
    private Button cancel;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
    private VideoTestManager videoTestManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_test, container, false);
        VideoTestView videoTestView = view.findViewById(R.id.videoView);
        start = view.findViewById(R.id.start);
        cancel = view.findViewById(R.id.cancel);
        textView1 = view.findViewById(R.id.text1);
        textView2 = view.findViewById(R.id.text2);
        textView3 = view.findViewById(R.id.text3);
        textView4 = view.findViewById(R.id.text4);
        textView5 = view.findViewById(R.id.text5);
        textView6 = view.findViewById(R.id.text6);
        textView7 = view.findViewById(R.id.text7);
        videoTestManager = new VideoTestManager(getContext(), videoTestView, new VideoTestManager.VideoTestListener() {
            @Override
            public void videoResolution(String resolution) {
                textView1.setText("分辨率:" + resolution);
            }

            @Override
            public void videoAvgDownspeed(String avgDownspeed) {
                textView2.setText("下载速率:" + avgDownspeed);
            }

            @Override
            public void videoBufferTime(String bufferTime) {
                textView3.setText("首缓时间:" + bufferTime);
            }

            @Override
            public void videoMos(String average) {
                textView4.setText("Mos:" + average);
            }

            @Override
            public void videoLagCount(String count) {
                textView5.setText("卡顿次数:" + count);
            }

            @Override
            public void updateProgress(int videoTestProgress) {
                // Progress is shown as a bare integer after the label, for example 40 shows as
                // "进度:40".
                textView6.setText("进度:" + videoTestProgress);
            }

            @Override
            public void videoTestFinish(VideoResult videoResult) {
                // The five %s slots are filled in order with average initial buffer time in ms,
                // average lag rate, average lag count, average MOS and the experience level.
                textView7.setText("结果:" + String.format("平均首缓:%sms,平均卡顿率:%s,平均卡顿次数:%s,平均mos:%s，结果:%s", videoResult.getAvgInitBufferTime(), videoResult.getAvgLagRate(), videoResult.getAvgLagCount(), videoResult.getAvgMos(), videoResult.getExpLevel()));
            }

            @Override
            public void failed(String error) {
                textView7.setText("失败原因:" + error);
            }
        });
        // The lambdas read the field when clicked, so they use the manager created earlier in this
        // same onCreateView.
        start.setOnClickListener(v -> videoTestManager.startVideoTest());
        cancel.setOnClickListener(v -> videoTestManager.cancel());
        return view;
    }

    // 页面销毁时释放测试资源
    @Override
    public void onDestroyView() {
        // The manager is rebuilt with the view, so it is released with the view and returning from
        // the background keeps a working instance.
        super.onDestroyView();
        // videoTestManager is only assigned in onCreateView, so the check covers the case where it
        // was never created.
        if (videoTestManager != null)
            videoTestManager.release();
    }

}
