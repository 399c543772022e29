/*
 * Shows the privacy page bundled in the app assets in a WebView, with agree and disagree buttons.
 * Agreeing stores privacy_asked in SP_AppInfo, the flag MainActivity checks at start, then opens
 * MainActivity and closes this screen; disagreeing only closes it, so the next launch lands here
 * again.
 */
package cn.veltanix.netmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.utils.ALog;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private static final String LOG_TAG = "WebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        mWebView.loadUrl("file:///android_asset/ST_privacy.html");
    }

    /**
     * 初始化
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.app_name));
        // The confirm bar holding both buttons is made visible here.
        findViewById(R.id.view_confirm).setVisibility(View.VISIBLE);
        findViewById(R.id.privacy_agree).setOnClickListener(this);
        findViewById(R.id.privacy_disagree).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.web);
        // JavaScript is turned on for the page loaded from assets in onCreate.
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacy_disagree) {
            ALog.e(LOG_TAG, "onClick disagree");
            finish();
        } else if (v.getId() == R.id.privacy_agree) {
            ALog.e(LOG_TAG, "onClick agree");
            // The flag is written before MainActivity starts, so its onCreate passes the privacy
            // check instead of sending the user back here.
            setPrivacyAsked(true);
            Intent intent = new Intent(PrivacyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void setPrivacyAsked(boolean isAsked) {
        getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putBoolean("privacy_asked", isAsked).apply();
    }
}
