/*
 * Runs a page-load test over a list of web items one URL at a time, loading each in a newly
 * created WebView and measuring load time, first response time, first-screen time and download
 * speed from the app's received-byte counter. startWebTest builds one WebTestResult per item and
 * opens the first page, and WebView callbacks then move each result through the statuses -3
 * (waiting), -2 (loading) and -4 (loaded, settling), ending at 0 or -1. All timing and sequencing
 * runs through one WebHandler: a 100 ms refresh loop pushes live figures, a 20 s timeout fails a
 * stuck page, a 50 ms settle delay ends a loaded page, and a 2 s delay moves on to the next URL.
 * After the last URL the results are averaged and reported to the WebTestListener. cancel removes
 * every pending message and tears down the WebView.
 */
package cn.veltanix.netmaster.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.webtest.WebItem;
import cn.veltanix.netmaster.entity.webtest.WebTestResult;
import cn.veltanix.netmaster.entity.webtest.WebTestResults;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.utils.Const;
import cn.veltanix.netmaster.utils.Ioutils;
import cn.veltanix.netmaster.utils.Utils;
import cn.veltanix.netmaster.utils.vmos.ComputeKqiMos;
import cn.veltanix.netmaster.view.WebTestView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 网页测试
 */
public class WebTestManager {
    private static final Logger LOG = new Logger(WebTestManager.class.getSimpleName());

    private static final String ITEM_LOADINGTIME = "loadingtime";
    private static final String ITEM_RESPONSETIME = "responseTime";
    private static final String ITEM_DOWNSPEED = "downspeed";
    /**
     * This value is both the per-page timeout delay and the upper bound above which loading and
     * first-screen times count as invalid when computing MOS and averages.
     */
    private static final int OPENPAGE_TIMEOUT_MS = 20000;
    private static final int MAX_PROGRESS_VALUE = 100;
    private static final int NUM_20000 = 20000;
    private static final double MS_TO_M_SIZE = 1000;
    /**
     * Response times at or above this many milliseconds are shown as "-" instead of a value.
     */
    private static final int RESPONSE_TIME = 2000;
    private static final int FORWARD_NEXT_URL_DELAY = 2 * 1000;//进行下一个测试的延迟
    private static final int DEF_END_DELAY = 50;//结束本次测试的延时
    private static final int DEF_REFRESH_TIME = 100;//刷新UI
    private static final String BLANK_URL = "about:blank";

    private static final int MSG_REFRESH_CURDATA = 400;//刷新数据 更新ui
    private static final int MSG_OPENPAGE_TIMEOUT = 403;
    private static final int MSG_UPDATEUI_RESULT = 404;
    private static final int MSG_TEST_NEXT_URL = 405;
    private static final int MSG_TEST_ONE_PAGE_FINISH = 406;
    private static final int MSG_UPDATE_WEBPAGE_PROGRESSBAR = 402;
    private final Context context;

    /**
     * TrafficStats counts bytes per UID, so the measured traffic includes everything this app
     * receives, not only the WebView's page.
     */
    private int uid = android.os.Process.myUid();
    private WebView webView;
    private WebTestResults webTestResults = new WebTestResults();
    private final WebHandler mHandler;
    private final WebTestListener listener;
    /**
     * Once this is true, WebHandler drops every message. finishTest and cancel set it, and
     * initTestData clears it.
     */
    private boolean isWebTestOver = false;
    private long startTraffic = 0;//开始流量
    private long endTraffic = 0;//结束流量
    private long startTime = 0;//开始时间
    /**
     * -1 means the page script has not yet reported first screen. Any value outside 0..20000 ms
     * gives the page a MOS of -1 and keeps it out of the averages.
     */
    private int firstScreen = -1;//首屏时间
    private long endTime = 0;//结束时间
    /**
     * 0 means no title has arrived yet. In that case the response time falls back to the loading
     * time.
     */
    private long responseEndTime = 0;//响应时间
    private boolean isAlreadyForward = false;
    private FrameLayout wvBrowser;
    /**
     * The page under test. It is null before a start, after cancel, and once the URL list is
     * exhausted.
     */
    private WebTestResult currentWebTestResult = null;

    public WebTestManager(Context context, WebTestView view, WebTestListener listener){
        this.context = context;
        this.listener = listener;
        initViews(view);
        // The handler is built with no explicit Looper, so it binds to the constructing thread's
        // Looper. Every delayed step and every WebView callback post runs on that thread.
        mHandler = new WebHandler(this);
    }

    /**
     * The handler is static and holds only a weak reference, so delayed messages that can wait up
     * to 20 s do not keep the manager alive.
     */
    private static class WebHandler extends Handler{

        WeakReference<WebTestManager> mManager;
        public WebHandler(WebTestManager manager){
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            WebTestManager manager = mManager.get();
            // After finishTest or cancel, late timeouts, refreshes and UI updates are silently
            // ignored.
            if(manager == null||manager.isWebTestOver){
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_CURDATA:
                    if(manager.currentWebTestResult!=null
                            &&!manager.currentWebTestResult.isCurrentTestFinish()) {
                        // The loop reschedules itself before updating, so it repeats every 100 ms
                        // until the current result is marked finished and then stops on its own.
                        sendEmptyMessageDelayed(MSG_REFRESH_CURDATA, DEF_REFRESH_TIME);
                        manager.updateCurData();
                    }
                    break;
                case MSG_TEST_NEXT_URL:
                    // The position is read before advancing, so the percentage counts the page
                    // that just ended. Example: position 1 of 4 gives (1+1)*100/4 = 50.
                    int curProgress = (int)(((manager.webTestResults.getCurrentTestPosition() + 1) * 100f)
                            / manager.webTestResults.getUrlTestResList().size());
                    manager.listener.onProgress(curProgress);
                    // Clearing startTime to 0 keeps updateCurData and updateFinishData from
                    // measuring until onPageStarted fires for the next page.
                    manager.resetOneTest();
                    manager.currentWebTestResult = manager.webTestResults.getNextWebTestResult();
                    if(manager.currentWebTestResult == null){
                        manager.finishTest();
                    }else{
                        manager.startOneWebTest();
                    }

                    break;
                case MSG_OPENPAGE_TIMEOUT:
                    manager.oneTestTimeOut();
                    break;
                case MSG_TEST_ONE_PAGE_FINISH:
                    // This drops duplicate finish requests that shouldInterceptRequest or
                    // onProgressChanged queued during the settle window.
                    removeMessages(MSG_TEST_ONE_PAGE_FINISH);
                    // A page already ended by the timeout or an error is not finished a second
                    // time.
                    if(manager.currentWebTestResult != null
                            && !manager.currentWebTestResult.isCurrentTestFinish()) {
                        // 0: 加载成功
                        manager.finishOneTest(0);
                    }
                    break;
                case MSG_UPDATE_WEBPAGE_PROGRESSBAR:
                    break;

                case MSG_UPDATEUI_RESULT:
                    manager.updateUiResult(msg.getData());
                    break;
            }
        }
    }

    public void startWebTest(){
        // An empty item list leaves currentWebTestResult null, which leads straight to finishTest
        // and its "no url" failure.
        TestManager.getInstance().checkWebItems(context);
        resetOneTest();
        // Each run gets a fresh results object, so repeated starts do not append to an earlier
        // list.
        webTestResults = new WebTestResults();
        initWebTestUrl();
        if(currentWebTestResult == null) {
            finishTest();
        }else{
            // isWebTestOver is reset only when there is at least one URL to test.
            initTestData();
            startOneWebTest();
        }

    }

    private void initTestData(){
        isWebTestOver = false;
        startTime = 0;
        startTraffic = 0;
        endTime = 0;
        endTraffic = 0;
    }
    private void initViews(View view){
        wvBrowser = view.findViewById(R.id.browser_webview);
        // The overlay consumes every touch, so the user cannot interact with the page while it is
        // being measured.
        view.findViewById(R.id.browser_view).setOnTouchListener((v1, event) -> true);
    }
    /**
     * 初始化测试url
     */
    private void initWebTestUrl() {
        List<WebTestResult> urlTestResList = webTestResults.getUrlTestResList();
        List<WebItem> weburlList = TestManager.getInstance().getItems();
        for(WebItem webItem : weburlList) {
            WebTestResult webUrlInfo = new WebTestResult();
            webUrlInfo.setUrl(webItem.getUrl());
            webUrlInfo.setName(webItem.getName());
            // -3: 初始状态
            webUrlInfo.setStatus(WebTestResult.STATUS_WAITING);
            // The -3 values mark "not measured yet". computeTestResults turns any that remain into
            // -1.
            webUrlInfo.setLoadingTime(-3L);
            webUrlInfo.setDownSpeed(-3.0F);
            webUrlInfo.setResponseTime(-3L);
            urlTestResList.add(webUrlInfo);
        }
        // startWebTest treats a null result here as nothing to test.
        currentWebTestResult = webTestResults.getCurrentWebTestResult();
    }


    /**
     * 真实url请求
     */
    private void realStartOneTest(){
        // This is called from onPageStarted rather than startOneWebTest, so timing and byte
        // counting begin only when the WebView actually starts the page.
        startTime = System.currentTimeMillis();
        startTraffic = getAppTraffic();
    }


    /**
     * 单个页面测试异常
     */
    private void oneTestError(){
        if(currentWebTestResult!=null
                &&!currentWebTestResult.isCurrentTestFinish()){
            // -1: 加载失败
            finishOneTest(-1);
        }
    }

    /**
     * 单个页面测试结束
     * @param status 单页结束状态
     */
    private void finishOneTest(int status){
        // The result is marked finished first so that the timeout, error and settle paths, which
        // all check isCurrentTestFinish, become no-ops for this page.
        currentWebTestResult.setCurrentTestFinish(true);
        stopTimeOut();
        webView.stopLoading();
        webView.clearFormData();
        // The status must be set before updateFinishData, which reads it to decide whether to
        // blank the figures.
        currentWebTestResult.setStatus(status);
        updateFinishData();
        //测试下一帖
        mHandler.removeMessages(MSG_TEST_NEXT_URL);
        Message message = mHandler.obtainMessage(MSG_TEST_NEXT_URL);
        // Removing any queued step first leaves at most one pending next-URL step.
        mHandler.sendMessageDelayed(message, FORWARD_NEXT_URL_DELAY);
    }

    private void stopTimeOut() {
        mHandler.removeMessages(MSG_OPENPAGE_TIMEOUT);
    }

    /**
     * 完成一页的数据计算
     */
    private void updateFinishData(){
        // A startTime of 0 means onPageStarted never fired for this page. Nothing is measured, and
        // the result keeps its initial -3 values.
        if(startTime<=0){
            return;
        }
        endTime = System.currentTimeMillis();
        endTraffic = getAppTraffic();
        long loadingTime = endTime - startTime;
        long responseTime = responseEndTime!=0?responseEndTime - startTime: loadingTime;
        long traffic = endTraffic - startTraffic;
        float downSpeed = 0;
        if(loadingTime!=0) {
            // Bytes*8/1000 gives kilobits, and dividing by seconds gives kbit/s. Example: 500000
            // bytes in 2000 ms gives 4000 / 2 = 2000.
            downSpeed = traffic * 8F / 1000 / (loadingTime * 1F / 1000);
        }
        // Any status other than 0 (a timeout or error) blanks loading time and speed to -1. The
        // response time is kept.
        if(currentWebTestResult.getStatus() != 0){
            loadingTime = -1L;
            downSpeed = -1.0F;
        }
        currentWebTestResult.setFirstScreen(firstScreen);
        currentWebTestResult.setStartTime(startTime);
        currentWebTestResult.setLoadingTime(loadingTime);
        currentWebTestResult.setResponseTime(responseTime);
        currentWebTestResult.setDownSpeed(downSpeed);
        // MOS is computed only when both loading and first-screen times lie in 0..20000 ms;
        // otherwise it is -1.
        if(loadingTime<0
                || loadingTime > OPENPAGE_TIMEOUT_MS
                || firstScreen < 0
                || firstScreen > OPENPAGE_TIMEOUT_MS){
            currentWebTestResult.setMos(-1);
        }else {
            currentWebTestResult.setMos(ComputeKqiMos.computeWebMos(currentWebTestResult));
        }
        Bundle bundle = new Bundle();
        bundle.putLong(ITEM_LOADINGTIME, loadingTime);
        bundle.putLong(ITEM_RESPONSETIME,responseTime);
        bundle.putFloat(ITEM_DOWNSPEED, downSpeed);
        // The UI update is posted, not called directly, so it is dropped if the test has been
        // marked over before it runs. The handler stores the same values on the result again.
        Message message = mHandler.obtainMessage(MSG_UPDATEUI_RESULT);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * 更新当前页面数据
     */
    private void updateCurData(){
        // These are live figures for the listener only; nothing is written to the result object.
        if(startTime<=0){
            return;
        }
        endTime = System.currentTimeMillis();
        endTraffic = getAppTraffic();
        long loadingTime = endTime - startTime;
        long responseTime = responseEndTime!=0?responseEndTime - startTime: loadingTime;
        long traffic = endTraffic - startTraffic;
        float downSpeed = 0;
        if(loadingTime!=0) {
            downSpeed = traffic * 8F / 1000 / (loadingTime * 1F / 1000);
        }
        updateUiResult(loadingTime,responseTime,downSpeed);
    }

    /**
     * 更新页面数据至ui
     * @param bundle 页面数据
     */
    private void updateUiResult(Bundle bundle){
        long loadingTime = bundle.getLong(ITEM_LOADINGTIME);
        long responseTime = bundle.getLong(ITEM_RESPONSETIME);
        float downSpeed = bundle.getFloat(ITEM_DOWNSPEED);
        // Stores on the current result the same values that updateFinishData already set.
        currentWebTestResult.setLoadingTime(loadingTime);
        currentWebTestResult.setDownSpeed(downSpeed);
        currentWebTestResult.setResponseTime(responseTime);
        updateUiResult(loadingTime,responseTime,downSpeed);
    }


    /**
     * 更新页面数据至ui
     * @param loadingTime 加载时间
     * @param responseTime 首响应时间
     * @param downSpeed 下载速度
     */
    private void updateUiResult(long loadingTime,long responseTime,float downSpeed){
        if(currentWebTestResult == null){
            return;
        }
        // This check comes before the status check, so a slow response shows "-" on failed pages
        // as well.
        if(responseTime >= RESPONSE_TIME){
            listener.responseTime("-");
        }
        if(currentWebTestResult.getStatus() == -1){
            listener.loadDuration("-");
            listener.webDownload("-");
        }else {
            listener.loadDuration(loadingTime + "ms");
            if(responseTime < RESPONSE_TIME) {
                listener.responseTime(responseTime + "ms");
            }
            // The kbit/s value is divided by 1024 and labelled Mbps. Example: 2000 becomes 1.95.
            listener.webDownload(Const.NUMBER_FORMAT_KEEP_TWO.format(downSpeed/1024)+"Mbps");
        }
    }
    /**
     * 单个页面请求超时(时间暂定20s)
     */
    private void oneTestTimeOut(){
        // This runs 20 s after startOneWebTest unless stopTimeOut removed the message. A page
        // still loading then is recorded as failed (-1).
        if(currentWebTestResult!=null
                &&!currentWebTestResult.isCurrentTestFinish()) {
            webView.stopLoading();
            finishOneTest(-1);
        }
    }

    /**
     * 重置一个页面的数据信息
     */
    private void resetOneTest(){
        startTraffic = 0;
        endTraffic = 0;
        startTime = 0;
        endTime = 0;
        // Restores the "not yet reported" markers: -1 for first screen and 0 for response end.
        firstScreen = -1;
        responseEndTime = 0;
    }
    /**
     * 完成测试
     */
    private void finishTest(){
        // Set before computing so that any queued handler messages are ignored from here on.
        isWebTestOver = true;
        computeTestResults();
        forwarNextTest();
    }

    public void release() {
       cancel();
    }

    /**计算测试结果
     * open duration
     * download speed
     * response time
     * mos
     */
    private void  computeTestResults(){
        List<WebTestResult> urlTestResList = webTestResults.getUrlTestResList();
        if(Utils.isEmpty(urlTestResList)){
            listener.failed("no url");
            return;
        }
        long    avgFirstOpenDuration = 0;//平均第一次打开时间
        long    avgResponseTime = 0;//平均首字节响应时间
        float   avgDownloadSpeed = 0;//平均下载速度
        float totalMos = 0;
        int validateCount = 0;
        for(WebTestResult webTestResult:urlTestResList){
            // Unusable values are normalised to -1 on each stored result, so any page not
            // completed within 20 s shows -1.
            if(webTestResult.getLoadingTime()<0
                    || webTestResult.getLoadingTime() > OPENPAGE_TIMEOUT_MS){
                //未完成测试
                webTestResult.setLoadingTime(-1);
            }
            if(webTestResult.getResponseTime()<0){
                webTestResult.setResponseTime(-1);
            }
            if(webTestResult.getFirstScreen() < 0
                    || webTestResult.getFirstScreen() > OPENPAGE_TIMEOUT_MS){
                webTestResult.setFirstScreen(-1);
            }
            // Only pages with both a valid loading time and a valid first-screen time enter the
            // averages. A page whose script never reported first screen is skipped even if it
            // loaded.
            if(webTestResult.getFirstScreen() < 0
                    || webTestResult.getFirstScreen() > OPENPAGE_TIMEOUT_MS
                    || webTestResult.getLoadingTime() < 0
                    || webTestResult.getLoadingTime() > OPENPAGE_TIMEOUT_MS){
                continue;
            }
            totalMos += webTestResult.getMos();
            validateCount += 1;
            avgFirstOpenDuration += webTestResult.getLoadingTime();
            avgResponseTime += webTestResult.getResponseTime();
            avgDownloadSpeed += webTestResult.getDownSpeed();
        }

        if(validateCount>0) {
            // Example: loading times 1000 and 1500 ms average to 1250, and MOS values 4 and 3
            // average to 3.5.
            avgFirstOpenDuration = (long)(avgFirstOpenDuration * 1F / validateCount);
            avgResponseTime = (long)(avgResponseTime * 1F / validateCount);
            // Speeds are summed in kbit/s and divided by 1024, the same scale the UI shows as
            // Mbps.
            avgDownloadSpeed = avgDownloadSpeed / validateCount / 1024;
            totalMos = totalMos / validateCount;
            webTestResults.setOpenDuration(avgFirstOpenDuration);
            webTestResults.setResponseTime(avgResponseTime);
            webTestResults.setDownloadSpeed(avgDownloadSpeed);
            webTestResults.setAvgMos(totalMos);
            webTestResults.setCompletions(EnumCompletions.SUCCESS);
            listener.webTestFinish(webTestResults);
        } else {
            // With no valid page, the figures become -1 and the average MOS is left unset.
            webTestResults.setOpenDuration(-1);
            webTestResults.setDownloadSpeed(-1);
            webTestResults.setResponseTime(-1);
            webTestResults.setCompletions(EnumCompletions.FAILURE);
            listener.failed("all failed");
        }
    }
    private void  forwarNextTest(){
        // Only the first call sets the flag; later calls return at once.
        if(isAlreadyForward){
            return;
        }
        isAlreadyForward = true;
    }
    /**
     * 开始测试数据
     */
    private void startOneWebTest(){
        // setWebView must run first because it replaces the WebView that the following calls use.
        setWebView();
        String url = currentWebTestResult.getUrl();
        listener.webTestUrl(url);
        // Clearing the cache, together with LOAD_NO_CACHE, makes the page come from the network,
        // so the byte counter reflects the download.
        webView.clearCache(true);
        webView.loadUrl(url);
        // The refresh loop starts now but reports nothing until onPageStarted sets startTime.
        mHandler.obtainMessage(MSG_REFRESH_CURDATA).sendToTarget();
        startTimeOut();
    }

    private void startTimeOut() {
        //发送超时请求
        mHandler.removeMessages(MSG_OPENPAGE_TIMEOUT);
        // Removing the old message first keeps a single timeout pending.
        mHandler.sendEmptyMessageDelayed(MSG_OPENPAGE_TIMEOUT, OPENPAGE_TIMEOUT_MS);
    }

    /**
     * 设置测试网页
     */
	private void setWebView(){
        // Each page gets a new WebView, and the previous one is destroyed, so no page state
        // carries over between URLs.
        wvBrowser.removeAllViews();
        if(webView!=null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webView = new WebView(context);
        wvBrowser.addView(webView);
        WebTestChromeClient webChromeClient = new WebTestChromeClient();
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setGeolocationEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript must be on for the script that registerOnLoadHandler injects.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebTestClient());
        // The container is made non-focusable, non-clickable and scroll-bar free so the page is
        // displayed but not interactive.
        wvBrowser.setFocusable(false);
        wvBrowser.setEnabled(false);
        wvBrowser.setClickable(false);
        wvBrowser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格
        wvBrowser.setHorizontalScrollBarEnabled(false);
        wvBrowser.setVerticalScrollBarEnabled(false);
        wvBrowser.setScrollbarFadingEnabled(false);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * 取消测试
     */
    public void cancel(){
        isWebTestOver = true;
        if(mHandler!=null) {
            // A null token removes all callbacks and messages, including pending timeouts, settle
            // steps and next-URL steps.
            mHandler.removeCallbacksAndMessages(null);
        }
        if(webView!=null){
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if(wvBrowser!=null) {
            wvBrowser.removeAllViews();
        }
        currentWebTestResult = null;
    }

    public interface WebTestListener{
        void responseTime(String responseTime);
        void failed(String failedMsg);

        void webDownload(String avgSpeed);

        void onProgress(int progress);

        void loadDuration(String duration);

        void webTestUrl(String currentUrl);

        void webTestFinish(WebTestResults webTestResults);
    }

    /**
     * 获取流量
     * @return 流量
     */
    private long getAppTraffic() {
        // Only received bytes are counted, summed over the whole app UID.
        return TrafficStats.getUidRxBytes(uid);

    }

    /**
     * web chrome client 监听变化
     */
    private class WebTestChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (context == null) {
                return;
            }
            // Titles from the blank page neither inject the script nor count as a response.
            if(BLANK_URL.equalsIgnoreCase(view.getUrl())){
                super.onReceivedTitle(view, title);
                return;
            }
            // The script is injected on every title received, by loading the raw resource text
            // through loadUrl.
            registerOnLoadHandler(view);
            // Only the first title of a page sets the response end time.
            if(currentWebTestResult != null && !currentWebTestResult.isResponseTimeFinish()){
                currentWebTestResult.setResponseTimeFinish(true);
                responseEndTime = System.currentTimeMillis();
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Message message = mHandler.obtainMessage();
            message.what = MSG_UPDATE_WEBPAGE_PROGRESSBAR;
            message.arg1 = newProgress;
            mHandler.sendMessage(message);
            // At 100 percent progress on a page that has not failed or finished, the finish is
            // scheduled 50 ms later and the status moves to -4.
            if(currentWebTestResult!=null
                    && view.getProgress() == MAX_PROGRESS_VALUE
                    && currentWebTestResult.getStatus()!= -1
                    && !currentWebTestResult.isCurrentTestFinish()){
                // Removing the message first restarts the 50 ms settle window on each trigger.
                mHandler.removeMessages(MSG_TEST_ONE_PAGE_FINISH);
                mHandler.sendEmptyMessageDelayed(MSG_TEST_ONE_PAGE_FINISH,DEF_END_DELAY);
                // -4: 页面已加载完, 等待结束
                currentWebTestResult.setStatus(-4);
            }
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // 这里使用confirm 用于取消显示网页中的alert
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // 这里使用confirm 用于取消显示网页中的confirm
            result.confirm();
            return true;
        }


        /**
         * 取消显示网页中的prompot 并根据系统的特定代码取第一首屏的时间
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A prompt carrying the fixed marker message while a page is being timed records
            // first-screen time as milliseconds since startTime. Any other prompt is simply
            // confirmed.
            if("123".equals(message)&&startTime>0){
                firstScreen = (int)(System.currentTimeMillis() - startTime);
            }

            // 这里使用confirm 用于取消显示网页中的prompt
            result.confirm();
            return true;
        }

    }

    /**
     * web view client 监听变化
     */
    private class WebTestClient extends WebViewClient{

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Blank-page requests never affect the settle window.
            if(BLANK_URL.equalsIgnoreCase(request.getUrl().toString())){
                return super.shouldInterceptRequest(view, request);
            }
            // While a page is settling (-4), each further resource request pushes the finish back
            // another 50 ms, so the page ends only after 50 ms with no new requests.
            if(currentWebTestResult==null||currentWebTestResult.getStatus()==-4){
                mHandler.removeMessages(MSG_TEST_ONE_PAGE_FINISH);
                mHandler.sendEmptyMessageDelayed(MSG_TEST_ONE_PAGE_FINISH,DEF_END_DELAY);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Timing starts only when a waiting (-3) page first starts. Later starts of the same
            // page, such as redirects, see -2 and are ignored.
            if(!BLANK_URL.equalsIgnoreCase(url)&&currentWebTestResult!=null
                    &&currentWebTestResult.getStatus() == -3) {
                // -2: 开始加载
                currentWebTestResult.setStatus(-2);
                realStartOneTest();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This variant is called for subresource errors too, so any failing resource marks the
            // whole page as failed.
            super.onReceivedError(view, request, error);
            if(BLANK_URL.equalsIgnoreCase(request.getUrl().toString())){
                return;
            }
            oneTestError();
        }
    }

    /**
     * 加载测试网页的js
     */
    private void registerOnLoadHandler(WebView webView) {
        webView.loadUrl(getJavaScriptAsString());
    }

    private String getJavaScriptAsString() {
        // The raw resource is read again on every injection.
        return Ioutils.read(context.getResources().openRawResource(R.raw.fscreen));
    }
}
