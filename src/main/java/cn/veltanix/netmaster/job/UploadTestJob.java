/*
 * Measures upload speed to each server in a list, one server after another, on a background
 * AsyncTask, and reports live progress and a final result to a UploadTestListener. runJob resets
 * the state and starts UploadTestTask. For each server, that task PUTs a zero-filled body of
 * SpeedTestHelper.getUploadSize() bytes and works out KB/s from the change in this process's
 * transmitted-byte counter over the elapsed time. During each PUT, an UploadPublishTask polls the
 * same counter every 200 ms to publish progress. A Handler timer shuts the shared HTTP client down
 * if the PUT outlasts its share of the 15 s budget. The mIsStop flag, set by notifyStop, is
 * checked by every loop and callback.
 */
package cn.veltanix.netmaster.job;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.listener.UploadTestListener;
import cn.veltanix.netmaster.request.HttpClientHelper;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.ApiPass;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

/* ********************************************************************** *
 * Simple Description                                                     *
 ************************************************************************ *
 * 任务，上行测速
 * 枚举服务器列表，获取带宽：根据每个服务器上行链路地址，依次测速
 * ********************************************************************** */

public class UploadTestJob implements ITestJob {
    private final static String LOG_TAG = "UploadTestJob";
    /**
     * Upload body size in bytes, read once per run; UploadPublishTask also uses it as the
     * denominator for progress.
     */
    private long downloadSize;

    /**
     * Total budget in milliseconds, split evenly across servers; with 3 servers each PUT gets 5000
     * ms before the timer closes connections.
     */
    private final int SPEED_TEST_TIMEOUT = 15 * 1000;
    /**
     * Starts true so the first runJob is accepted; it stays false while a run is in progress.
     */
    private boolean mIsStop = true;
    private UploadTestListener mListener;
    private List<ServerInfo> mTestList;
    /**
     * The caller's list passed to runJob; mergeResult updates it in place.
     */
    private List<SpeedTestResult.Detail> mResultDetails;
    /**
     * One entry per server attempted in the current run, filled on the background thread.
     */
    private List<SpeedTestResult.Detail> mResultDetialsTmp;
    /**
     * Built lazily and reused across servers; it is set to null after shutdown so the next server
     * gets a fresh client.
     */
    private DefaultHttpClient httpClient;
    private SpeedTestHelper mHelper;

    /**
     * 1-based index of the server being tested, incremented before its PUT so progress can count
     * the servers already finished as this value minus one.
     */
    private int mTestCurrentCount;
    private int mTestTotalCount;
    private UploadTestTask uploadTestTask;

    public UploadTestJob(Context context, UploadTestListener listener) {
        mListener = listener;
        mHelper = SpeedTestHelper.getInstance();
    }


    /**
     *
     * @param list
     * @param detail 同步前次ping结果到该返回
     */
    @Override
    public boolean runJob(List<ServerInfo> list, List<SpeedTestResult.Detail> detail) {
        // mIsStop doubles as the busy flag; a second call while a run is active, or while a
        // stopped run's task is still finishing, is refused.
        if (!mIsStop || (uploadTestTask != null
                && uploadTestTask.getStatus() != AsyncTask.Status.FINISHED)) {
            return false;
        }
        // Cleared before the listener callback and before the task starts, so a re-entrant call is
        // rejected.
        mIsStop = false;

        if (mListener != null) {
            mListener.onTestStart();
        }

        mTestList = list;
        mResultDetails = detail;
        mResultDetialsTmp = new ArrayList<>();
        mTestCurrentCount = 0;
        // Also the divisor for both the per-server timeout and the progress share.
        mTestTotalCount = mTestList.size();


        uploadTestTask = new UploadTestTask();
        // The thread pool is used because the default serial executor would queue each
        // UploadPublishTask behind this loop, and progress would never appear during the PUT.
        uploadTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }

    public boolean isStop() {
        return mIsStop;
    }


    private void initHttpClient() throws Exception {

        // The credentials provider is attached only when a new client is built.
        if (httpClient == null) {

            String name = ApiPass.getInstance().decrypt("b9028f6d54dbfdd681817f865c0e5e1b");
            String pass = ApiPass.getInstance().decrypt("a936409d1d37eb766d43427839873cff");

            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, pass);
            // Matches any host and port, but only for the given realm.
            AuthScope scope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, "chinanetcenter.com");

            BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(scope, credentials);
            httpClient = (DefaultHttpClient) HttpClientHelper.createHttpClient();
            httpClient.setCredentialsProvider(credentialsProvider);
        }

    }


    /**
     * Copies the stream into memory in reads of up to 1 KB until end of stream or until the limit
     * is reached; the check comes after each read. With a limit of 1500 and full 1024-byte reads,
     * it keeps 2048 bytes and discards the third read.
     */
    private byte[] toByteArray(InputStream inputStream, long limitSize) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        int currenLength = 0;
        while ((rc = inputStream.read(buff)) != -1 && currenLength < limitSize) {
            swapStream.write(buff, 0, rc);
            currenLength += rc;
        }
        return swapStream.toByteArray();
    }

    /**
     * 把上传速度合并到mResultDetails
     */
    private void mergeResult() {
        // If the caller passed no list, the results of this run become the result.
        if (mResultDetails == null) {
            mResultDetails = mResultDetialsTmp;
        } else if (mResultDetails.size() == 0) {
            mResultDetails.addAll(mResultDetialsTmp);
        } else {
            // Otherwise only speedUp is copied onto caller entries whose serverIp matches; the
            // first match wins, and results with no matching caller entry are dropped.
            for (SpeedTestResult.Detail md : mResultDetails) {
                for (SpeedTestResult.Detail td : mResultDetialsTmp) {
                    if (md.serverIp.equals(td.serverIp)) {
                        md.speedUp = td.speedUp;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Shutting down the connection manager makes a blocked execute on the worker thread fail,
     * sending it into the catch block.
     */
    private void shutdownHttpClient() {
        if (httpClient != null) {
            if (httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }

        }
    }

    /**
     * Bound to the Looper of the thread that constructs the job, so the timeout runs there and not
     * on the worker.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            shutdownHttpClient();
            ALog.e(LOG_TAG, "upload timeout in " + (SPEED_TEST_TIMEOUT / mTestTotalCount) + "s, shutdown connect!");
        }
    };

    private void startTimer(){
        // The delay is 15000 / number of servers in milliseconds; with 4 servers it is 3750 ms.
        handler.postDelayed(runnable,SPEED_TEST_TIMEOUT/mTestTotalCount);
        ALog.d(LOG_TAG,"startTimer");
    }

    private void stopTimer(){
        handler.removeCallbacks(runnable);
        ALog.d(LOG_TAG,"stopTimer");
    }

    /**
     * The progress values it publishes are pairs of (starting, succeeded) flags, which drive
     * UploadPublishTask.
     */
    class UploadTestTask extends AsyncTask<Integer, Boolean, Void> {
        private long endTime;
        private long endTx;
        private long startTime;
        private long startTx;

        UploadPublishTask task;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            double speed;
            String requestUrl;
            downloadSize = SpeedTestHelper.getUploadSize();

            for (ServerInfo sip : mTestList) {
                // Checked only between servers, so a stop during a PUT lets that request run to
                // its end or to its timeout.
                if (mIsStop) {
                    break;
                } else {
                    speed = 0;
                    SpeedTestResult.Detail item = new SpeedTestResult.Detail();
                    item.serverIp = sip.getIp();
                    item.serverName = sip.getServerName();
                    mTestCurrentCount++;
                    try {
                        requestUrl = sip.getUrlUpload() + "test.rar";

                        initHttpClient();
                        HttpPut httpPut = new HttpPut(requestUrl);
                        // The body is all zeros; its size comes from the long, cast to int.
                        byte[] body = new byte[(int) downloadSize];
                        ByteArrayEntity byteArrayEntity = new ByteArrayEntity(body);
                        httpPut.setEntity(byteArrayEntity);
                        // The baseline is taken just before execute; the counter covers all
                        // traffic sent by this app's uid, not only this request.
                        startTx = TrafficStats.getUidTxBytes(Process.myUid());
                        startTime = System.currentTimeMillis();

                        startTimer();
                        // (true, false) makes onProgressUpdate start a new publisher for this
                        // server.
                        publishProgress(true, false);

                        HttpResponse response = httpClient.execute(httpPut);

                        // The timer is cancelled as soon as headers arrive, so the body read below
                        // has no timeout from it.
                        stopTimer();

                        endTx = TrafficStats.getUidTxBytes(Process.myUid());
                        endTime = System.currentTimeMillis();

                        int statusCode = response.getStatusLine().getStatusCode();
                        // A non-2xx status only stops the publisher; speed is still computed from
                        // the bytes sent.
                        if (statusCode < 200 || statusCode > 299) {
                            publishProgress(false, false);
                        } else {
                            publishProgress(false, true);
                        }
                        ALog.d(LOG_TAG, "statusCode=" + statusCode);
                        // Guards against dividing by zero when start and end fall in the same
                        // millisecond. For example, 2,048,000 bytes in 4000 ms gives 2000 KB / 4 s
                        // = 500 KB/s.
                        if (startTime != endTime) {
                            speed = (endTx - startTx) / 1024D
                                    / ((endTime - startTime) / 1000D);
                        }
                        ALog.d(LOG_TAG, String.format("startTx=%d,endTx=%d,startTime=%d,endTime=%d,speed=%f", startTx, endTx, startTime, endTime, speed));

                        StringBuilder responseResult = new StringBuilder();
                        // The response body is read only to log it.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            responseResult.append(line);
                        }
                        ALog.d(LOG_TAG, "result" + responseResult.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Stops the publisher and discards the client, so the next server starts
                        // on a fresh connection.
                        publishProgress(false, false);
                        shutdownHttpClient();
                        stopTimer();
                        // A connection reset, matched by exact message, counts as 0. Other
                        // failures, including a shutdown by the timer, still credit the bytes sent
                        // so far.
                        if("sendto failed: ECONNRESET (Connection reset by peer)".equals(e.getMessage())){
                            speed = 0;
                        }else {

                            endTx = TrafficStats.getUidTxBytes(Process.myUid());
                            endTime = System.currentTimeMillis();
                            if (startTime != endTime) {
                                speed = (endTx - startTx) / 1024D
                                        / ((endTime - startTime) / 1000D);
                            }
                        }
                        ALog.e(LOG_TAG, e.getMessage());

                    } finally {
                        // Every server adds one entry, even on failure; speeds below 0.01 KB/s are
                        // stored as 0.
                        item.speedUp = speed < 0.01 ? 0 : speed;
                        mResultDetialsTmp.add(item);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // If notifyStop already set the flag, no result callback is made.
            if (!mIsStop) {

                mIsStop = true;

                if (mListener != null) {

                    // The helper combines the per-server speeds; a result of zero or below is
                    // reported as failure.
                    double finalSpeed = mHelper.getFinalSpeedUp(mResultDetialsTmp);
                    if (finalSpeed > 0) {
                        //只显示完成进度
                        mListener.onUploadProgressChanged(100, finalSpeed);
                        mergeResult();
                        mListener.onUploadSuccess(mResultDetails);
                    } else {
                        mListener.onTestFailed("SpeedTest err!");
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
            // The first flag starts a publisher; both other branches just stop the current one.
            if (values[0]) {
                task = new UploadPublishTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else if(values[1]){
                if(task!=null)
                    task.stop();
            }else{
                if(task!=null)
                    task.stop();
            }

        }
    }

    /**
     * Live progress for one PUT; its baseline counter and time are captured at construction,
     * inside onProgressUpdate on the UI thread.
     */
    public class UploadPublishTask extends AsyncTask<Void, Double, Void> {
        long startTx = 0;
        long startTime = 0;
        private double speed;
        private double progress;
        private boolean stop = false;

        public UploadPublishTask() {
            startTx = TrafficStats.getUidTxBytes(Process.myUid());
            startTime = System.currentTimeMillis();
            speed = 0;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Ends when this task is stopped or when the whole job stops.
            while (!stop && !mIsStop) {
                calculateSpeedAndProgress();
                publishProgress(progress, speed);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        @Override
        protected void onProgressUpdate(Double... values) {
            // Updates that arrive after a stop are dropped.
            if (mIsStop) {
                return;
            }

            // Progress is truncated to an int percentage.
            mListener.onUploadProgressChanged(values[0].intValue(), values[1]);


        }

        //文件交易速度
        private void calculateSpeedAndProgress() {
            long nowTx = TrafficStats.getUidTxBytes(Process.myUid());
            long endTime = System.currentTimeMillis();
            double nowSize = (nowTx - startTx) / 1024D;
            double nowProgess = (nowTx - startTx) / (float) downloadSize;
            // A fully sent body reaches only 50 here. With 2 servers, on the second server with
            // half the body sent: nowProgess = 0.5 / 2 * 100 = 25, and progress = 50 + 0.5 * 25 =
            // 62.5, shown as 62. The final 100 comes from onPostExecute.
            nowProgess = nowProgess / 2 * 100;
            progress = (float) (mTestCurrentCount - 1) / mTestTotalCount * 100 + 1d / mTestTotalCount * nowProgess;
            // Average KB/s since this publisher was constructed.
            if ((endTime - startTime) > 0) speed = nowSize / ((endTime - startTime) / 1000D);


            ALog.d(LOG_TAG, String.format("currentTx=%d,startTx=%d,", nowTx, startTx));

            ALog.d(LOG_TAG, "speed=" + speed + " progress" + progress + " size=" + nowSize + " time=" + ((endTime - startTime) / 1000D));

        }

        public void stop() {
            // The background loop sees this within about 200 ms and ends.
            this.stop = true;
        }
    }


    @Override
    public void notifyStop() {

        // The background loop stops before the next server and publishers end, but runJob still
        // refuses a new run until the task has finished.
        mIsStop = true;

        if (mListener != null) {
            mListener.onTestStop();
        }
    }
}
