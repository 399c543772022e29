/*
 * Opens the page given by the "url" intent extra in a WebView with JavaScript enabled, under the
 * shared title bar, whose back button finishes the activity. initView has to run before loadUrl
 * because it is the step that looks up mWebView.
 */
package cn.veltanix.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.utils.ALog;

/**
 * @description: Web页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "WebActivity";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    private void initView() {
        TextView textView = (TextView) this.findViewById(R.id.tv_title);
        // 标题栏设置
        ImageButton left = (ImageButton) this.findViewById(R.id.iv_left);
        left.setOnClickListener(this);
        left.setVisibility(View.VISIBLE);
        mWebView = (WebView) this.findViewById(R.id.web);
        // JavaScript is off by default in a WebView, so pages that rely on scripts only work after
        // this setting.
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                ALog.e(LOG_TAG, "onClick");
                finish();
                break;
        }
    }
}
