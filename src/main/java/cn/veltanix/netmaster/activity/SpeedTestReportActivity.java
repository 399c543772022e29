/*
 * Shows one SpeedTestResult, passed in the test_results intent extra, as a report page and lets
 * the user share that page as an image. onCreate fills the views through initView and showReport,
 * then SetShareBitmapTask captures the ll_report layout into mShareBitmap after a one-second wait.
 * Picking a target in the share popup runs ShareBitmapTask, which fetches a download link, reuses
 * that capture or makes one, and passes both to ShareUtil on the main thread. onDestroy dismisses
 * the popup, recycles the capture and unregisters ShareUtil's listener.
 */
package cn.veltanix.netmaster.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.request.GlobalRequest;
import cn.veltanix.netmaster.ui.MyToast;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.CommonUtils;
import cn.veltanix.netmaster.utils.ShareUtil;
import cn.veltanix.netmaster.utils.ViewToPicUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This activity is used to show the speed test report.
 */
public class SpeedTestReportActivity extends BaseActivity implements View.OnClickListener {
    private final static String LOG_TAG = "SpeedTestReportActivity";
    private SpeedTestResult mSpeedTestResult;
    private PopupWindow mSharePanel;
    /**
     * Capture of the report layout, written by SetShareBitmapTask and reused by ShareBitmapTask
     * when it is already present; recycled in onDestroy.
     */
    private Bitmap mShareBitmap;
    /**
     * Created on the first share and kept, so onActivityResult and onDestroy can forward to it.
     */
    private ShareUtil mShareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test_report);
        Intent intent = getIntent();
        mSpeedTestResult = intent.getParcelableExtra("test_results");
        // Without a result there is nothing to show, so the screen closes before any view is
        // filled.
        if (mSpeedTestResult == null) {
            MyToast.showLong(R.string.no_data);
            finish();
            return;
        }
        initView();
        LinearLayout layout = findViewById(R.id.ll_report);
        // The capture is taken ahead of time so that a later share does not have to render the
        // layout again.
        new SetShareBitmapTask().execute(layout);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // A showing popup is dismissed first so it is not left attached to a window that is
        // finishing.
        if (mSharePanel != null && mSharePanel.isShowing()) {
            mSharePanel.dismiss();
        }
        super.onDestroy();
        if (mShareBitmap != null) {
            mShareBitmap.recycle();
            mShareBitmap = null;
        }
        if (mShareUtil != null) {
            mShareUtil.unRegisterListener();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareUtil != null) {
            // Once a share has created ShareUtil, every activity result is forwarded to it.
            mShareUtil.onActivityResultCallback(requestCode, resultCode, data);
        }
    }

    /**
     * set the view
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.speed_test_report);
        View leftView = findViewById(R.id.iv_left);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);
        View rightView = findViewById(R.id.iv_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        showReport();
    }

    /**
     * show the report data
     */
    @SuppressLint("SimpleDateFormat")
    private void showReport() {
        TextView reportDate = (TextView) findViewById(R.id.tv_report_date);
        // getDatetime is read as epoch milliseconds and formatted in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
        String date = sdf.format(new Date(mSpeedTestResult.getDatetime()));
        // In the fields below, traffic is divided by 1024 twice to give megabytes, for example
        // 5242880 shows as 5.00MB, and speeds are shown to two decimals.
        reportDate.setText(getStr(R.string.date) + date);
        ((TextView) findViewById(R.id.tv_report_network)).setText(getStr(R.string.access_type) + CommonUtils.null2empty(mSpeedTestResult.getAccessType()));
        ((TextView) findViewById(R.id.tv_report_traffic)).setText(getStr(R.string.traffic_consumed) + String.format("%.2fMB", mSpeedTestResult.getTraffic() / 1024.0 / 1024));
        ((TextView) findViewById(R.id.tv_report_myspeed)).setText(String.format("%.2f", mSpeedTestResult.getSpeedDown()));
        TextView ratePercent = (TextView) findViewById(R.id.tv_report_rate_percent);
        // A rate of -1 is shown as 0%, both here and in the highlighted sentence below.
        int rate = mSpeedTestResult.getRate();
        ratePercent.setText((rate == -1 ? 0 : rate) + "%");
        TextView beyondPercent = (TextView) findViewById(R.id.tv_report_beyond);
        String rateText = (rate == -1 ? 0 : rate) + "%";
        // The string resource takes the rate text and the access type, with a null access type
        // shown as empty.
        String str = getString(R.string.around_the_countr, rateText, CommonUtils.null2empty(mSpeedTestResult.getAccessType()));
        SpannableString style = new SpannableString(str);
        // Colours rateText.length() characters starting at index 5, for example three characters
        // for 42%, so the resource text must put the rate at offset 5.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#3E63FF")), 5, rateText.length() + 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        beyondPercent.setText(style);
        ((TextView) findViewById(R.id.tv_report_areaspeed)).setText(String.format("%.2f", mSpeedTestResult.getAvgArea()));
        ((TextView) findViewById(R.id.tv_report_ispspeed)).setText(String.format("%.2f", mSpeedTestResult.getAvgIsp()));
        ((TextView) findViewById(R.id.tv_speed_up_level)).setText(String.format("%.2f", mSpeedTestResult.getSpeedUp()));
        ((TextView) findViewById(R.id.tv_packet_loss)).setText(mSpeedTestResult.getPacketLoss());
        TextView avgRttTextView = (TextView) findViewById(R.id.tv_speed_rtt);
        // The cast truncates, so any average below 1 shows as --; otherwise %.00f prints no
        // decimals, and 23.6 becomes 24.
        if((int)mSpeedTestResult.getAvgRTT() == 0) {
            avgRttTextView.setText("--");
        }else{
            avgRttTextView.setText(String.format("%.00f", mSpeedTestResult.getAvgRTT()));
        }

    }

    /*
     * when the view is clicked, the onClick function will be called
     */
    @Override
    public void onClick(View v) {
        // One handler serves the title-bar buttons and the popup buttons; opening the panel and
        // each share path are throttled by CommonUtils.isFastDoubleClick.
        switch (v.getId()) {
            case R.id.iv_left: // back button clicked
                finish();
                break;

            case R.id.iv_right: //share button clicked
                if (!CommonUtils.isFastDoubleClick()) {
                    showSharePanel();
                }
                break;

            case R.id.ib_share_wchat_circle: //share to WeChat circle
                if (!CommonUtils.isFastDoubleClick()) {
                    shareBitmap(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;

            case R.id.ib_share_weixin: //share to WeChat
                if (!CommonUtils.isFastDoubleClick()) {
                    shareBitmap(SHARE_MEDIA.WEIXIN);
                }
                break;

            case R.id.ib_share_qq: //share to QQ
                if (!CommonUtils.isFastDoubleClick()) {
                    shareBitmap(SHARE_MEDIA.QQ);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Share the speed test data
     *
     * @param media: share target(WeChat, QQ)
     */
    private void shareBitmap(SHARE_MEDIA media) {
        // Each share starts a new task for the chosen platform.
        LinearLayout layout = findViewById(R.id.ll_report);
        new ShareBitmapTask(media).execute(layout);
    }

    /**
     * show the share panel(WeChat, QQ)
     */
    private void showSharePanel() {
        // The popup is built once and reused; it takes no focus, and its empty background drawable
        // lets outside touches dismiss it.
        if (mSharePanel == null) {// init the panel if null
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_share_panel, null);
            mSharePanel = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mSharePanel.setFocusable(false);
            mSharePanel.setOutsideTouchable(true);
            mSharePanel.setBackgroundDrawable(new BitmapDrawable());
            view.findViewById(R.id.ib_share_qq).setOnClickListener(this);
            view.findViewById(R.id.ib_share_wchat_circle).setOnClickListener(this);
            view.findViewById(R.id.ib_share_weixin).setOnClickListener(this);
        }
        // The check keeps a second tap from showing the panel twice.
        if (!mSharePanel.isShowing())
            mSharePanel.showAtLocation((View) findViewById(R.id.ll_report), Gravity.BOTTOM, 0, 0);
    }

    /**
     * AsyncTask class that set share Bitmap
     */
    class SetShareBitmapTask extends AsyncTask<LinearLayout, Void, Void> {

        @Override
        protected Void doInBackground(LinearLayout... params) {
            // wait for animation end
            try {
                // The capture runs on the background thread after a fixed one-second wait; an
                // interrupt only prints the trace, and the capture still goes ahead.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ALog.v(LOG_TAG, "begin get share bitmap!");
            LinearLayout targetLayoutView = params[0];
            // A missing layout leaves mShareBitmap as it was.
            if (targetLayoutView != null) {
                mShareBitmap = ViewToPicUtil.getBitmapByView(targetLayoutView);
            }
            ALog.v(LOG_TAG, "end get share bitmap!");
            return null;
        }

    }

    /**
     * AsyncTask class that used to execute share the speed test data
     */
    class ShareBitmapTask extends AsyncTask<LinearLayout, Void, Bitmap> {
        private SHARE_MEDIA platform;
        private ProgressBar mProgressBar;
        /**
         * Written in doInBackground and read in onPostExecute, whose ordering the AsyncTask model
         * guarantees.
         */
        String shareURL;

        public ShareBitmapTask(SHARE_MEDIA platform) {
            this.platform = platform;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar = findViewById(R.id.pb_report_share);
            // Shown on the main thread before the background work and hidden again in
            // onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mShareUtil == null) {
                mShareUtil = new ShareUtil(SpeedTestReportActivity.this);
            }
            // result can be null when neither a capture nor a layout was available.
            mShareUtil.shareContent(getString(R.string.share_title), shareURL, result, platform);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Bitmap doInBackground(LinearLayout... params) {
            GlobalRequest globalRequest = new GlobalRequest();
            // The link is fetched on the background thread, and a fixed fallback is used when it
            // comes back empty.
            shareURL = globalRequest.getDownloadURL();
            if(CommonUtils.isStringEmpty(shareURL)){
                shareURL = "http://www.download.example/app/local/mobile!download.action";
            }
            // An existing capture from SetShareBitmapTask is reused instead of rendering the
            // layout again.
            if (mShareBitmap != null) {
                return mShareBitmap;
            }
            LinearLayout targetLayoutView = params[0];
            if (targetLayoutView != null) {
                mShareBitmap = ViewToPicUtil.getBitmapByView(targetLayoutView);
                return mShareBitmap;
            }
            return null;
        }

    }

}
