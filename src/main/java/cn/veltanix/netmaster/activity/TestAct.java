/*
 * Hosts either the web test or the video test in one activity, chosen by the "type" string extra
 * of the launching intent. onCreate sets the layout, lets initContent pick the fragment and title,
 * then shows the back button, whose click ends the activity. Any type other than "web" or "video"
 * finishes the activity without adding a fragment.
 */
package cn.veltanix.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.utils.ALog;

/**
 * @description: 网页/视频测试页面
 */
public class TestAct extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "TestAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test);
        // initContent needs the layout set first, because it looks up the title view and the
        // R.id.main container.
        initContent(getIntent().getStringExtra("type"));
        // 标题栏设置
        ImageButton left = (ImageButton) this.findViewById(R.id.iv_left);
        left.setOnClickListener(this);
        left.setVisibility(View.VISIBLE);
    }

    private void initContent(String type) {
        FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
        TextView textView = (TextView) this.findViewById(R.id.tv_title);
        Fragment fragment;
        // "web" gives WebFragment with the web test title and "video" gives VideoFragment with the
        // video test title.
        switch (type) {
            case "web":
                fragment = new WebFragment();
                textView.setText(this.getResources().getString(R.string.title_web_test));
                break;
            case "video":
                fragment = new VideoFragment();
                textView.setText(this.getResources().getString(R.string.title_video_test));
                break;
            default:
                // The return skips the add below, so nothing is shown while the activity closes.
                finish();
                return;

        }
        // A new fragment is added to R.id.main unless one was already restored there from a
        // saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.main) == null) {
            mFragTransaction.add(R.id.main, fragment);
            mFragTransaction.commit();
        }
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
