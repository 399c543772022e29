/*
 * Runs a timed page-load test over each configured web item in turn, loading each URL in a freshly
 * created WebView and measuring load duration, time until the first title, download speed from the
 * app's received bytes, and an in-page first-screen time. startWebTest builds one WebTestResult
 * per item and starts the first load. WebViewClient and WebChromeClient callbacks then move the
 * current result's status (-2 once the page starts, -4 once progress hits 100, 0 on success, -1 on
 * error or timeout), and every later step goes through mHandler. finishOneTest records the figures
 * and queues the next URL a second later; once no result is left, finishTest averages the
 * successful ones and hands the list to the WebTestListener. Callbacks and messages share the
 * timing and traffic fields and currentWebTestResult, and isWebTestOver makes the handler ignore
 * everything after finish, release or cancel.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.webtest.WebItem;
import com.huawei.hwbest.entity.webtest.WebTestResult;
import com.huawei.hwbest.entity.webtest.WebTestResults;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.ui.view.WebTestView;
import com.huawei.hwbest.utils.FormatUtils;
import com.huawei.hwbest.utils.ListUtils;
import com.huawei.hwbest.utils.StreamUtil;
import com.huawei.hwbest.utils.mos.MosCalculator;

import java.util.List;

public class WebTestManager {
    private static final AppLogger LOG = new AppLogger("WebTestManager");

    private static final String BLANK_URL = "about:blank";

    /**
     * Divisor that turns milliseconds into seconds for display; for example, 2500 ms is shown as
     * 2.5 before formatting.
     */
    private static final double MS_TO_M_SIZE = 1000.0;

    /**
     * Quiet period after the page reaches 100% progress; any new resource request within it
     * restarts the wait before the page counts as finished.
     */
    private static final int DEF_END_DELAY = 50;

    /**
     * Interval of the live-figure refresh loop driven by MSG_REFRESH_CURDATA.
     */
    private static final int DEF_REFRESH_TIME = 100;

    /**
     * A page that has not finished within this window after loadUrl is failed with status -1.
     */
    private static final int OPENPAGE_TIMEOUT_MS = 20 * 1000;

    /**
     * Pause between one page finishing and the next URL being loaded.
     */
    private static final int FORWARD_NEXT_URL_DELAY = 1000;

    private static final int MAX_PROGRESS_VALUE = 100;

    /**
     * Response times at or above this many milliseconds are shown as "-" instead of a number.
     */
    private static final int RESPONSE_TIME = 2000;

    /**
     * Bundle keys that carry the finished figures from updateFinishData to the MSG_UPDATEUI_RESULT
     * handler.
     */
    private static final String ITEM_LOADINGTIME = "loadingtime";

    private static final String ITEM_RESPONSETIME = "responseTime";

    private static final String ITEM_DOWNSPEED = "downspeed";

    private static final int MSG_1 = -1;

    private static final int MSG_REFRESH_CURDATA = 400;

    private static final int MSG_OPENPAGE_TIMEOUT = 403;

    private static final int MSG_UPDATE_WEBPAGE_PROGRESSBAR = 402;

    private static final int MSG_UPDATEUI_RESULT = 404;

    private static final int MSG_TEST_NEXT_URL = 405;

    private static final int MSG_TEST_ONE_PAGE_FINISH = 406;

    private static final int NUM_0 = 0;

    /**
     * Upper bound in ms for both load time and first-screen time; outside it no MOS is computed
     * and the result gets -1.
     */
    private static final int NUM_20000 = 20000;

    private Context context;

    private WebTestListener listener;

    private View browserView;

    private FrameLayout wvBrowser;

    /**
     * Traffic is read for this app's uid, so any other download by the same app during a test is
     * counted too.
     */
    private int uid = android.os.Process.myUid();

    private WebView webView;

    private WebTestChromeClient webTestChromeClient;

    private WebTestResults webTestResults = new WebTestResults();

    private boolean isWebTestOver = false;

    /**
     * Received-byte counters at the start and at the latest sample; their difference is the page's
     * download size.
     */
    private long startTraffic = 0;

    private long endTraffic = 0;

    /**
     * Stays zero until onPageStarted calls realStartOneTest; both update methods skip all
     * computation while it is zero.
     */
    private long startTime = 0;

    /**
     * Milliseconds from start until the page's prompt with message "123"; -1 means it never
     * arrived, which rules out a MOS.
     */
    private int firstScreen = -1;

    private long endTime = 0;

    /**
     * Time the first title arrived; 0 means none yet, in which case the response time is taken to
     * equal the load time.
     */
    private long responseEndTime = 0;

    /**
     * When set, most WebView callbacks ignore the page, and startWebTest does not begin a run with
     * an empty list.
     */
    private boolean isPaused = false;

    /**
     * Lets forwardNextTest act only once for the life of this manager.
     */
    private boolean isAlreadyForward = false;

    /**
     * Result whose page is loading now; null after release or cancel.
     */
    private WebTestResult currentWebTestResult = null;

    /**
     * Handler() binds to the looper of the thread that builds the manager, so the constructor has
     * to run on a looper thread; every message below is handled there, one at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the run is over, every queued message is dropped here. That covers the ones
            // release does not remove, such as the next-URL step and the page-finish debounce.
            if (isWebTestOver) {
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH_CURDATA:
                    // Reschedules itself every 100 ms only while the current page is unfinished,
                    // so the loop ends by itself once finishOneTest marks it done.
                    if (currentWebTestResult != null && !currentWebTestResult.isCurrentTestFinish()) {
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CURDATA, DEF_REFRESH_TIME);
                        updateCurData();
                    }
                    break;
                case MSG_OPENPAGE_TIMEOUT:
                    oneTestTimeOut();
                    break;
                case MSG_UPDATEUI_RESULT:
                    updateUiResult(msg.getData());
                    break;
                case MSG_UPDATE_WEBPAGE_PROGRESSBAR:
                    updateWebpageProgressBar(msg.arg1);
                    break;
                case MSG_TEST_NEXT_URL:
                    // Overall progress from the position just completed; for example, position 1
                    // of 4 URLs gives (1 + 1) * 100 / 4 = 50.
                    int result = (int) ((webTestResults.getCurrentTestPosition() + 1)
                            * MAX_PROGRESS_VALUE * 1F / webTestResults.getUrlTestResList().size());
                    listener.onProgress(result);
                    // Clears the per-page timing and drops a debounce still pending from the old
                    // page, so that debounce cannot finish the new page.
                    resetOneTest();
                    mHandler.removeMessages(MSG_TEST_ONE_PAGE_FINISH);
                    currentWebTestResult = webTestResults.getNextWebTestResult();
                    // No result left means the list is done and the run is summarised.
                    if (currentWebTestResult == null) {
                        finishTest();
                    } else {
                        startOneWebTest();
                    }
                    break;
                case MSG_TEST_ONE_PAGE_FINISH:
                    // Fires once the debounce window passed with no new request; a page that
                    // already ended by error or timeout is not overwritten with success.
                    mHandler.removeMessages(MSG_TEST_ONE_PAGE_FINISH);
                    if (currentWebTestResult != null && !currentWebTestResult.isCurrentTestFinish()) {
                        finishOneTest(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class WebTestClient extends WebViewClient {

        /**
         * Returning false lets the WebView follow redirects itself, so they load within the same
         * test instead of starting a new one.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LOG.info("shouldOverrideUrlLoading sourceUrl=%s, currentUrl=%s",
                    view.getUrl(), url);
            // 必须返回false
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The blank page and a paused run are not measured.
            if (url.equalsIgnoreCase(BLANK_URL) || isPaused) {
                return;
            }
            LOG.info("pageStart =%s || %s || %s", view.getOriginalUrl(), view.getUrl(), url);
            // Only a result still in status -3 is moved to -2 and timed, so later onPageStarted
            // calls from redirects do not restart the clock.
            if (currentWebTestResult != null && currentWebTestResult.getStatus() == -3) {
                currentWebTestResult.setStatus(-2);
                realStartOneTest();
            }
        }

        /**
         * Any reported error ends the current page as a failure; oneTestError ignores it if the
         * page already finished.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (failingUrl.equalsIgnoreCase(BLANK_URL) || isPaused) {
                return;
            }
            LOG.info("onReceivedError %s || %s || %s || %s", errorCode, description, failingUrl,
                    view.getUrl());
            oneTestError();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.equalsIgnoreCase(BLANK_URL)) {
                return super.shouldInterceptRequest(view, url);
            }
            // WebView calls this off the UI thread, so it only posts to mHandler. After progress
            // reached 100 (status -4), each further request pushes the finish message back 50 ms,
            // so sub-resources still loading delay the success.
            if (currentWebTestResult == null
                    || currentWebTestResult.getStatus() == -4) {
                LOG.info("shouldInterceptRequest remove webpage message and send delay ");
                mHandler.removeMessages(MSG_TEST_ONE_PAGE_FINISH);
                mHandler.sendEmptyMessageDelayed(MSG_TEST_ONE_PAGE_FINISH, DEF_END_DELAY);
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Only logs; completion is decided by onProgressChanged and the request debounce, not by
         * this callback.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (url.equalsIgnoreCase(BLANK_URL) || isPaused) {
                return;
            }
            if (currentWebTestResult == null
                    || currentWebTestResult.getStatus() == -1) {
                LOG.info("web test time out url = %s", url);
                return;
            }

            LOG.info("pagefinish OriginalUrl=%s, currentUrl=%s, url=%s,, progress =%s",
                    view.getOriginalUrl(), view.getUrl(), url, view.getProgress());
        }
    }

    private class WebTestChromeClient extends WebChromeClient {

        /**
         * Alerts and confirms are answered at once and reported as handled, so no dialog appears
         * and a page waiting on one keeps loading.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            LOG.info("onJsConfirm url == %s , message == %s", url, message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            LOG.info("onJsPrompt url == %s , message ==%s", url, message);
            // A prompt with the message "123" marks the page's first screen; it counts only after
            // timing began, and a later one overwrites the value.
            if ("123".equals(message) && startTime > 0) {
                firstScreen = (int) (System.currentTimeMillis() - startTime);
            }
            result.confirm();
            return true;
        }

        /**
         * Returning true lets long-running scripts continue.
         */
        @Override
        public boolean onJsTimeout() {
            LOG.info("onJsTimeout");
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            LOG.info("onProgressChanged %s", progress);

            // The progress is stored on the current result through the handler rather than here.
            Message mgs = mHandler.obtainMessage();
            mgs.what = MSG_UPDATE_WEBPAGE_PROGRESSBAR;
            mgs.arg1 = progress;
            mHandler.sendMessage(mgs);

            // Reaching 100% arms the 50 ms finish debounce and marks the page -4, unless it
            // already failed, finished, or the run is paused; repeated 100% reports just restart
            // the debounce.
            if (currentWebTestResult != null
                    && view.getProgress() == MAX_PROGRESS_VALUE
                    && currentWebTestResult.getStatus() != -1
                    && !currentWebTestResult.isCurrentTestFinish()
                    && !isPaused) {
                mHandler.removeMessages(MSG_TEST_ONE_PAGE_FINISH);
                mHandler.sendEmptyMessageDelayed(MSG_TEST_ONE_PAGE_FINISH, DEF_END_DELAY);
                currentWebTestResult.setStatus(-4);
            }
        }

        /**
         * Only logs; it changes no state.
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (view.getUrl().equalsIgnoreCase(BLANK_URL)) {
                return;
            }
            LOG.info("onReceivedIcon %s,getProgress %s",
                    webTestResults.getCurrentTestPosition(), view.getProgress());
            LOG.info("onReceivedIcon currentWebTestResult = %s", currentWebTestResult);

            if (currentWebTestResult == null
                    || currentWebTestResult.getStatus() == -1) {
                LOG.info(" web test time out ");
                return;
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Without a context the script resource cannot be read, so nothing is done.
            if (context == null) {
                return;
            }
            if (view.getUrl().equalsIgnoreCase(BLANK_URL)) {
                super.onReceivedTitle(view, title);
                return;
            }
            // Runs the text of R.raw.fscreen in the page each time a non-blank title arrives.
            registerOnLoadHandler(view);

            LOG.info("onReceivedTitle isResponseTimeFinish=%s",
                    currentWebTestResult != null && currentWebTestResult.isResponseTimeFinish());

            // Only the first title of each page sets the response end, because the flag on the
            // result stays set for that page.
            if (currentWebTestResult != null && !currentWebTestResult.isResponseTimeFinish()
                    && !isPaused) {
                LOG.info("onReceivedTitle ==  %s || %s", title, webTestResults.getCurrentTestPosition());
                currentWebTestResult.setResponseTimeFinish(true);
                responseEndTime = getTimeMillis();
                LOG.info("responseEndTime time =  %s : %s", view.getUrl(), responseEndTime);
            }
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * All three arguments are required; the view must contain a FrameLayout with id
     * browser_webview and a view with id browser_view. initViews also builds a first result list
     * from TestManager's items.
     */
    public WebTestManager(Context context, WebTestView view,
            WebTestListener listener) {
        if (view == null) {
            throw new IllegalArgumentException("view is null");
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        this.context = context;
        this.listener = listener;
        initViews(view);
    }

    private void initViews(View view) {
        wvBrowser = (FrameLayout) view.findViewById(R.id.browser_webview);

        View v = view.findViewById(R.id.browser_view);
        // Consumes every touch so the user cannot scroll or click the page under test.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        browserView = v;

        initWebTestUrl();
    }

    /**
     * 初始化测试url
     */
    private void initWebTestUrl() {
        // Each item becomes a result tagged with TestManager's getRecyleCount() value, with status
        // and all figures set to STATUS_WAITING until measured.
        List<WebTestResult> urlTestResList = webTestResults.getUrlTestResList();
        for (WebItem item : TestManager.getInstance().getItems()) {
            WebTestResult webResult = new WebTestResult(TestManager.getInstance().getRecyleCount());
            webResult.setUrl(item.getUrl());
            webResult.setName(item.getName());
            webResult.setStatus(WebTestResult.STATUS_WAITING);
            webResult.setLoadingTime(WebTestResult.STATUS_WAITING);
            webResult.setDownSpeed(WebTestResult.STATUS_WAITING);
            webResult.setResponseTime(WebTestResult.STATUS_WAITING);
            urlTestResList.add(webResult);
        }
        // The current result is taken from the fresh list, so a new list must be followed by this
        // call before loading starts.
        currentWebTestResult = webTestResults.getCurrentWebTestResult();
    }

    public void testRunnerStartWeb() {
        // The run holds the web test only; the settings then decide whether it may run.
        TestRunner.getInstance().openVideo(false);
        TestRunner.getInstance().openWeb(true);
        TestRunner.getInstance().start(context, false, new TestRunner.RunnerListener() {
            @Override
            public void roundOver() {

            }

            @Override
            public void testOver() {
            }

            // Only the "2web" step starts the web test; other ids and the round and test
            // completion callbacks are ignored here.
            @Override
            public void next(String testId) {
                switch (testId) {
                    // 网页
                    case "2web":
                        startWebTest();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Ends with listener.failed when the web item is disabled, and returns silently when no test
     * session is active.
     */
    public void startWebTest() {
        if (!SettingManager.getInstance().isEnabled("2web")) {
            listener.failed("invalid biz");
            return;
        }
        if (!TestManager.getInstance().isTesting()) {
            return;
        }
        resetOneTest();

        // A new run always starts from a fresh result list, discarding the results of any earlier
        // run.
        webTestResults = new WebTestResults();
        initWebTestUrl();

        // With an empty list, startTest finishes at once and reports an empty run; otherwise the
        // first page loads. A paused manager with an empty list does neither.
        if (!isPaused && currentWebTestResult == null) {
            startTest();
        } else if (currentWebTestResult != null) {
            initTestData();
            startOneWebTest();
        }
        isPaused = false;
    }

    private void initTestData() {
        // Clearing isWebTestOver lets mHandler process messages again after an earlier finish,
        // release or cancel.
        isWebTestOver = false;
        startTime = 0;
        startTraffic = 0;
        endTime = 0;
        endTraffic = 0;
    }

    /**
     * Each page gets a new WebView; the old one is detached and destroyed so its page state and
     * pending loads do not carry into the next test.
     */
    private void setWebView() {

        wvBrowser.removeAllViews();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webTestChromeClient = null;
        webView = new WebView(context);
        wvBrowser.addView(webView);
        webTestChromeClient = new WebTestChromeClient();
        WebSettings settings = webView.getSettings();
        settings.setGeolocationEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        // JavaScript is needed for the injected script and for the prompt that yields the
        // first-screen time.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setAllowFileAccess(false);
        // The cache is bypassed, together with clearCache before each load, so each page is
        // requested from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebTestClient());
        wvBrowser.setFocusable(false);
        wvBrowser.setEnabled(false);
        wvBrowser.setClickable(false);
        wvBrowser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvBrowser.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        wvBrowser.setVerticalScrollBarEnabled(false);
        wvBrowser.setScrollbarFadingEnabled(false);
        webView.setWebChromeClient(webTestChromeClient);
    }

    private void registerOnLoadHandler(WebView view) {
        String js = getJavaScriptAsString();
        view.loadUrl(js);
    }

    private String getJavaScriptAsString() {
        return StreamUtil.readString(context.getResources()
                .openRawResource(R.raw.fscreen));
    }

    /**
     * Finishes at once when there is nothing to test, so the listener still gets webTestFinish.
     */
    private void startTest() {
        if (currentWebTestResult == null) {
            LOG.info("web test url is null");
            finishTest();
        } else {
            initTestData();
            startOneWebTest();
        }
    }

    private void startOneWebTest() {
        setWebView();

        // Each load gets a new test id taken from the current time in ms.
        currentWebTestResult.setTestId(System.currentTimeMillis());
        String url = currentWebTestResult.getUrl();
        listener.webTestUrl(url);
        // A non-network URL is only logged; it is still loaded and timed like any other.
        if (!(URLUtil.isNetworkUrl(url))) {
            LOG.info("not network url");
        }
        webView.clearCache(true);
        webView.loadUrl(url);
        // The refresh loop starts now but shows nothing until onPageStarted sets startTime.
        mHandler.obtainMessage(MSG_REFRESH_CURDATA).sendToTarget();
        startTimeOut();
        LOG.info("loadurl %s", url);
    }

    /**
     * Removing first keeps at most one timeout pending and restarts the 20 s window.
     */
    private void startTimeOut() {
        mHandler.removeMessages(MSG_OPENPAGE_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_OPENPAGE_TIMEOUT, OPENPAGE_TIMEOUT_MS);
    }

    private void stopTimeOut() {
        mHandler.removeMessages(MSG_OPENPAGE_TIMEOUT);
    }

    private void oneTestError() {
        LOG.info("oneTestError STATUS_TIMEOUT");
        if (currentWebTestResult == null || currentWebTestResult.isCurrentTestFinish()) {
            LOG.info("oneTestError return, current Web Test already finish");
            return;
        }
        finishOneTest(-1);
    }

    /**
     * A timeout stops the load and fails the page; the finish guard keeps a page that already
     * ended from being counted twice.
     */
    private void oneTestTimeOut() {
        if (currentWebTestResult == null || currentWebTestResult.isCurrentTestFinish()) {
            LOG.info("onTestTimeOut return, current Web Test already finish");
            return;
        }
        webView.stopLoading();
        finishOneTest(-1);
    }

    private void finishOneTest(int status) {
        // Marking the page finished first stops the refresh loop and turns later error, timeout
        // and debounce events into no-ops.
        currentWebTestResult.setCurrentTestFinish(true);
        stopTimeOut();
        webView.stopLoading();
        webView.clearFormData();
        // The status must be set before updateFinishData, which blanks load time and speed for any
        // status other than 0.
        currentWebTestResult.setStatus(status);
        updateFinishData();
        // forward to next url
        mHandler.removeMessages(MSG_TEST_NEXT_URL);
        // Any earlier next-URL step was removed just above, so only this one stays queued, one
        // second out.
        Message msg = mHandler.obtainMessage(MSG_TEST_NEXT_URL);
        mHandler.sendMessageDelayed(msg, FORWARD_NEXT_URL_DELAY);
    }

    /**
     * Clears per-page timing, traffic and first-screen values so the next page starts from zero;
     * unlike initTestData, it leaves isWebTestOver alone.
     */
    private void resetOneTest() {
        startTraffic = 0;
        endTraffic = 0;
        startTime = 0;
        endTime = 0;
        firstScreen = -1;
        responseEndTime = 0;
    }

    private void updateWebpageProgressBar(int progress) {
        currentWebTestResult.setProgress(progress);
    }

    /**
     * Live figures for the page in progress, sampled every 100 ms; they go straight to the
     * listener and are not stored on the result.
     */
    private void updateCurData() {
        long costTime;
        float speed;
        long responseTime;
        if (startTime <= 0) {
            return;
        }
        endTime = getTimeMillis();
        endTraffic = getAppTraffic();
        costTime = endTime - startTime;

        if (responseEndTime != 0) {
            responseTime = responseEndTime - startTime;
        } else {
            responseTime = costTime;
        }

        long traffic = endTraffic - startTraffic;
        if (costTime == 0) {
            speed = 0;
        } else {
            // Bytes become kilobits, divided by seconds: 500000 bytes in 2000 ms gives 4000 / 2 =
            // 2000 kbit/s, later shown divided by 1024 as about 1.95.
            speed = (traffic * 8F / 1000F)
                    / (costTime * 1F / 1000F);
        }
        updateUiResult(costTime, responseTime, speed);
    }

    private void updateUiResult(long costTime, long responseTime, float speed) {
        if (currentWebTestResult == null) {
            return;
        }

        // A response time of 2 s or more is shown as "-", even for a failed page, which also shows
        // "-" for load time and download.
        if (responseTime >= RESPONSE_TIME) {
            listener.responseTime("-");
        }

        if (currentWebTestResult.getStatus() == -1) {
            listener.loadDuration("-");
            listener.webDownload("-");
            return;
        }
        // For example, 2500 ms is passed to the formatter as 2.5.
        listener.loadDuration(FormatUtils.decimalFormat.format(costTime
                / MS_TO_M_SIZE));
        if (responseTime < RESPONSE_TIME) {
            listener.responseTime(FormatUtils.decimalFormat.format(responseTime
                    / MS_TO_M_SIZE));
        }
        listener.webDownload(FormatUtils.decimalFormat.format(speed
                / 1024));

    }

    /**
     * Runs on the handler after updateFinishData; it stores the final figures on the result and
     * shows them. For a failed page, load time and speed arrive as -1 and are displayed as "-".
     */
    private void updateUiResult(Bundle data) {
        long costTime = data.getLong(ITEM_LOADINGTIME);
        long responseTime = data.getLong(ITEM_RESPONSETIME);
        float speed = data.getFloat(
                ITEM_DOWNSPEED);

        currentWebTestResult.setLoadingTime(costTime);
        currentWebTestResult.setDownSpeed(speed);
        currentWebTestResult.setResponseTime(responseTime);
        updateUiResult(costTime, responseTime, speed);
    }

    /**
     * Computes the final figures for the page just ended, and is called from finishOneTest after
     * the status was set. If the page never started, nothing is stored or shown, so its figures
     * keep their initial values.
     */
    private void updateFinishData() {
        long costTime;
        float speed;
        long responseTime;
        if (startTime <= 0) {
            LOG.info("updateCurData unstart test");
            return;
        }
        endTime = getTimeMillis();
        endTraffic = getAppTraffic();
        costTime = endTime - startTime;
        if (responseEndTime != 0) {
            responseTime = responseEndTime - startTime;
        } else {
            responseTime = costTime;
        }

        long traffic = endTraffic - startTraffic;
        if (costTime == 0) {
            speed = 0;
        } else {
            speed = (traffic * 8F / 1000F)
                    / (costTime * 1F / 1000F);
        }

        LOG.info("pageFinish time = %s : %s ", webTestResults.getCurrentTestPosition(),
                endTime);

        // Only a success keeps its load time and speed; the download size and response time are
        // stored either way.
        if (currentWebTestResult.getStatus() != 0) {
            costTime = -1;
            speed = -1;
        }

        currentWebTestResult.setFirstScreen(firstScreen);
        currentWebTestResult.setStartTime(startTime);
        currentWebTestResult.setDownloadSize(traffic);
        currentWebTestResult.setLoadingTime(costTime);
        currentWebTestResult.setResponseTime(responseTime);
        currentWebTestResult.setDownSpeed(speed);
        // MOS needs both load time and first-screen time within 0 to 20000 ms; a failure (load
        // time -1) or a missing first screen gives -1.
        if (costTime >= 0 && costTime <= NUM_20000 && firstScreen >= 0
                && firstScreen <= NUM_20000) {
            currentWebTestResult.setMos(MosCalculator.calculate(null, currentWebTestResult));
        } else {
            currentWebTestResult.setMos(-1);
        }
        Bundle data = new Bundle();
        data.putLong(ITEM_LOADINGTIME, costTime);
        data.putLong(ITEM_RESPONSETIME, responseTime);
        data.putFloat(ITEM_DOWNSPEED, speed);
        // The UI update is posted rather than run directly, so it happens after the current
        // callback returns.
        Message msg = mHandler.obtainMessage(MSG_UPDATEUI_RESULT);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    private long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * TrafficStats reports the bytes received by this uid since boot; only differences between two
     * readings are used.
     */
    private long getAppTraffic() {
        return TrafficStats.getUidRxBytes(uid);
    }

    /**
     * Called once per page from onPageStarted; this is the zero point for load, response and
     * first-screen times.
     */
    private void realStartOneTest() {
        startTime = getTimeMillis();
        startTraffic = getAppTraffic();
        LOG.info("realStartOneTest id =  %s, startTestTime is = %s", currentWebTestResult.getUrl(),
                startTime);
    }

    /**
     * isWebTestOver is set first so that queued messages for the last page are dropped while the
     * results are computed.
     */
    private void finishTest() {
        isWebTestOver = true;
        computeTestResults();
        forwardNextTest();
        stopTimeOut();
    }

    /**
     * Runs its body at most once per manager, as isAlreadyForward is never cleared; apart from
     * logging a non-success run, it changes nothing.
     */
    private void forwardNextTest() {
        if (isAlreadyForward) {
            return;
        }
        isAlreadyForward = true;
        if (webTestResults.getCompletions() != EnumCompletions.SUCCESS) {
            LOG.info("web test failed upload logs");
        }
    }

    /**
     * Averages only pages with status 0 and a positive load time, response time and speed; for
     * example, two such pages loading in 1000 and 3000 ms give an open duration of 2000. With
     * none, the figures become -1 and completions FAILURE. An empty list stores nothing, but the
     * listener is still called.
     */
    private void computeTestResults() {
        long evrFloadingTime = 0;
        long evrResponseTime = 0;
        float evrDownSpeed = 0f;
        long loadingTime = 0;
        long responseTime = 0;
        float speed = 0f;
        int num = 0;

        List<WebTestResult> list = webTestResults.getUrlTestResList();
        if (!ListUtils.isEmpty(list)) {
            for (WebTestResult item : list) {
                if (item.getStatus() != 0) {
                    continue;
                }
                loadingTime = item.getLoadingTime();
                responseTime = item.getResponseTime();
                speed = item.getDownSpeed();
                if (loadingTime <= 0 || speed <= 0 || responseTime <= 0) {
                    continue;
                }
                num++;
                evrFloadingTime = evrFloadingTime + loadingTime;
                evrResponseTime = evrResponseTime + responseTime;
                evrDownSpeed = evrDownSpeed + speed;
            }
            if (num > 0) {
                webTestResults.setResFlag(EnumCompletions.SUCCESS);
                webTestResults.setOpenDuration(
                        (long) (evrFloadingTime * 1F / num));
                webTestResults.setResponseTime(
                        (long) (evrResponseTime * 1F / num));
                webTestResults.setDownloadSpeed(evrDownSpeed / num);
                webTestResults.setCompletions(EnumCompletions.SUCCESS);
            } else {
                webTestResults.setResFlag(EnumCompletions.TIMEOUT);
                webTestResults.setOpenDuration(-1);
                webTestResults.setDownloadSpeed(-1);
                webTestResults.setResponseTime(-1);
                webTestResults.setCompletions(EnumCompletions.FAILURE);
            }
            TestResultInstance.getInstance().setWebTestResults(webTestResults);
            LOG.info("Evrage=%s || %s || %s", webTestResults.getOpenDuration(),
                    webTestResults.getDownloadSpeed(), webTestResults.getResponseTime());
        }

        listener.webTestFinish(list);
    }

    /**
     * Stops the run, clears its pending timer and UI messages, and destroys the WebView, leaving
     * the container empty; a later startWebTest builds a new WebView through setWebView.
     */
    public void release() {
        isWebTestOver = true;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_CURDATA);
            mHandler.removeMessages(MSG_OPENPAGE_TIMEOUT);
            mHandler.removeMessages(MSG_UPDATEUI_RESULT);
            mHandler.removeMessages(MSG_UPDATE_WEBPAGE_PROGRESSBAR);
        }

        LOG.info("All web test is over");

        if (webView != null) {
            webView.stopLoading();
            wvBrowser.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        currentWebTestResult = null;
    }

    /**
     * Like release, but it also removes the next-URL and debounce messages and keeps the WebView
     * attached, only stopping its load; no results are computed and the listener gets no
     * webTestFinish.
     */
    public void cancel() {
        isWebTestOver = true;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_CURDATA);
            mHandler.removeMessages(MSG_OPENPAGE_TIMEOUT);
            mHandler.removeMessages(MSG_UPDATEUI_RESULT);
            mHandler.removeMessages(MSG_UPDATE_WEBPAGE_PROGRESSBAR);
            mHandler.removeMessages(MSG_TEST_NEXT_URL);
            mHandler.removeMessages(MSG_TEST_ONE_PAGE_FINISH);
        }

        LOG.info("All web test is over");

        if (webView != null) {
            webView.stopLoading();
        }

        currentWebTestResult = null;

    }

    /**
     * Values are passed as display strings, either a formatted number or "-"; onProgress gets the
     * share of URLs done in percent, and webTestFinish gets the full result list, failed pages
     * included.
     */
    public interface WebTestListener {
        void onProgress(int progress);

        void webTestUrl(String url);

        void failed(String error);

        void loadDuration(String value);

        void responseTime(String value);

        void webDownload(String value);

        void webTestFinish(List<WebTestResult> webTestResult);
    }

}
