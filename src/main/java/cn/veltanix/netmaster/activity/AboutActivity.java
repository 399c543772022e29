/*
 * Builds the about screen: it sets the title, makes the back button finish the activity, shows the
 * app version and turns two homepage strings into tappable links. Each link is wrapped in
 * MyURLSpan, which draws in a fixed color with no underline. LinkMovementMethod is attached so
 * that taps on the spans are delivered.
 */
package cn.veltanix.netmaster.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.SystemStateUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getResources().getString(R.string.about_me));

        ImageButton mIbLeft = (ImageButton) findViewById(R.id.iv_left);
        mIbLeft.setOnClickListener(this);
        mIbLeft.setVisibility(View.VISIBLE);

        TextView mTvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        // The version name is passed as the format argument of the bda_app_version string
        // resource.
        mTvAppVersion.setText(getResources().getString(
                R.string.bda_app_version, SystemStateUtils.getAppVersionName(getApplicationContext())));

        TextView mTvHomePage = (TextView) findViewById(R.id.tv_home_page);
        SpannableString ss = new SpannableString(getString(R.string.bda_home_url));
        // The span covers the whole text, from 0 to its length, and opens the same string it
        // displays, so the shown text and the link target always match.
        ss.setSpan(new MyURLSpan(getString(R.string.bda_home_url), false, Color.parseColor("#459ad8")), 0,
                ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvHomePage.setText(ss);
        // Without this movement method the span would still be drawn, but taps on it would never
        // reach URLSpan.onClick.
        mTvHomePage.setMovementMethod(LinkMovementMethod.getInstance());

        TextView mTvCaictHomePage = (TextView) findViewById(R.id.tv_caict_home_page);
        SpannableString ssCaict = new SpannableString(getString(R.string.caict_home_url));
        ssCaict.setSpan(new MyURLSpan(getString(R.string.caict_home_url), false, Color.parseColor("#459ad8")), 0,
                ssCaict.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvCaictHomePage.setText(ssCaict);
        mTvCaictHomePage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so every other id falls through to the
        // default case.
        switch (v.getId()) {
        case R.id.iv_left:
            ALog.e(LOG_TAG, "onClick");
            finish();
            break;

        default:
            break;
        }
    }
    
    /**
     * This is an inner class, not a static one, so each instance keeps a reference to the
     * enclosing activity.
     */
    class MyURLSpan extends URLSpan {
        /**
         * -1 means keep whatever link color the superclass sets. Opaque white is also -1 as an
         * int, so passing it leaves the default color.
         */
        private int color = -1;
        private boolean underLine = false;

        /**
         * Because underLine defaults to false, this constructor also removes the underline that a
         * plain URLSpan would draw.
         */
        public MyURLSpan(String url) {
            super(url);
        }

        public MyURLSpan(String url, boolean underLine, int color) {
            super(url);
            this.color = color;
            this.underLine = underLine;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the link color and underline first. The lines below then
            // override them.
            super.updateDrawState(ds);
            ds.setUnderlineText(underLine);
            if (color != -1) {
                ds.setColor(color);
            }
        }
    }
}
