/*
 * Runs the web page test and shows its results. A WebTestView and the start and cancel buttons
 * feed a WebTestManager. Its listener reports the tested URL, response time, download speed, load
 * time, progress, the final summary and any failure, each written to a labelled text line. Start
 * and cancel go straight to the manager, and the manager is released in onDestroy.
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
import cn.veltanix.netmaster.entity.webtest.WebTestResults;
import cn.veltanix.netmaster.manager.WebTestManager;
import cn.veltanix.netmaster.utils.Const;
import cn.veltanix.netmaster.view.WebTestView;

/**
 * @description:Web页面测试
 */
public class WebFragment extends Fragment {
    private Button start;
    private Button cancel;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private WebTestManager webTestManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.web_test, container, false);
        WebTestView webTestView = view.findViewById(R.id.webtest);
        start = view.findViewById(R.id.start);
        cancel = view.findViewById(R.id.cancel);
        textView1 = view.findViewById(R.id.text1);
        textView2 = view.findViewById(R.id.text2);
        textView3 = view.findViewById(R.id.text3);
        textView4 = view.findViewById(R.id.text4);
        textView5 = view.findViewById(R.id.text5);
        textView6 = view.findViewById(R.id.text6);

        // textView5 is shared by the final summary and the failure reason, so the later of the two
        // replaces the other.
        webTestManager = new WebTestManager(getContext(), webTestView, new WebTestManager.WebTestListener() {
            @Override
            public void webTestUrl(String url) {
                textView1.setText("url:" + url);
            }

            @Override
            public void responseTime(String responseTime) {
                textView2.setText("响应时间:" + responseTime);
            }

            @Override
            public void webDownload(String speed) {
                textView3.setText("下载速率:" + speed);
            }

            @Override
            public void loadDuration(String loadDuration) {
                textView4.setText("加载时长:" + loadDuration);
            }

            @Override
            public void webTestFinish(WebTestResults webTestResults) {
                // A null result writes no summary and leaves the earlier text in place.
                if (webTestResults != null) {
                    // MOS and speed go through the two-decimal formatter in Const and are inserted
                    // as strings. Response time and open duration use %d, which accepts only
                    // integral values such as int or long; a float or double there makes
                    // String.format throw IllegalFormatConversionException.
                    textView5.setText(String.format("平均mos:%s，平均速率:%sMbps，平均响应时间:%dms，平均加载时间:%dms，结果:%s", Const.NUMBER_FORMAT_KEEP_TWO.format(webTestResults.getAvgMos()), Const.NUMBER_FORMAT_KEEP_TWO.format(webTestResults.getDownloadSpeed()), webTestResults.getResponseTime(), webTestResults.getOpenDuration(), webTestResults.getExpLevel()));
                }
            }

            @Override
            public void onProgress(int progress) {
                textView6.setText("进度:" + progress);
            }

            @Override
            public void failed(String error) {
                textView5.setText("失败原因:" + error);
            }
        });
        start.setOnClickListener(v -> webTestManager.startWebTest());
        cancel.setOnClickListener(v -> webTestManager.cancel());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webTestManager is assigned in onCreateView, so this release relies on the view having
        // been created before the fragment is destroyed.
        webTestManager.release();
    }

}
