/*
 * Runs a three-stage network test over a server list supplied by the caller: a download job, then
 * an upload job, then a ping job, and each stage is started from the previous stage's success
 * callback. The three inner listeners rescale each stage's progress onto one 0–100 scale (download
 * 0–45, upload 45–90, ping 90–100) and pass speeds and RTT on to the outer SpeedTestListener. A
 * single stop flag gates every forwarded progress callback and blocks a second concurrent run.
 * runJob clears that flag, and stopJob, a stage failure or ping success sets it. One result-detail
 * list per run is handed to each stage, so later stages merge their figures into it.
 */
package cn.veltanix.netmaster.job;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.listener.DownloadTestListener;
import cn.veltanix.netmaster.listener.PingTestListener;
import cn.veltanix.netmaster.listener.SpeedTestListener;
import cn.veltanix.netmaster.listener.UploadTestListener;
import cn.veltanix.netmaster.utils.ALog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SpeedTestJob {
    private static final String LOG_TAG = "SpeedTestJob";
    private Context mContext;
    private SpeedTestListener mListener;
    private List<ServerInfo> mTestList;
    /**
     * True while idle; runJob refuses to start unless it is true, and progress callbacks are
     * dropped while it is true.
     */
    private boolean stop = true;
    /**
     * Created fresh by each runJob and passed to every stage, which merge their own figures into
     * it.
     */
    private List<SpeedTestResult.Detail> mResultDetails;
    private DownloadTestJob mDownloadTestJob;
    /**
     * Rebuilt on each download success so that it matches the mode current at that moment, whereas
     * mPingTestJob is created once and reused across runs.
     */
    private ITestJob mUploadTestJob;
    private ITestJob mPingTestJob;

    private long downloadStartTime;
    private long uploadStartTime;

    /**
     * Read when the download stage succeeds: TEST_MODE_RAW picks UploadTestJob, and any other
     * value picks SpeedTestUploadTestJob.
     */
    private int mCurrentMode = TEST_MODE_RAW;

    public static final int TEST_MODE_RAW = 0;// 默认模式
    public static final int TEST_MODE_SPEED_TEST = 1;// SpeedTest 测速模式
    @Retention(RetentionPolicy.RUNTIME)
    private @interface SpeedTestMode {

    }

    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_UPLOAD = 2;
    public static final int TYPE_RTT = 3;

    public SpeedTestJob(Context context, SpeedTestListener listener) {
        this.mContext = context;
        this.mListener = listener;
        mDownloadTestJob = new DownloadTestJob(this.mContext, this.mDownloadTestListener);
    }

    public void setCurrentMode(@SpeedTestMode int type) {
        mCurrentMode = type;
    }
    @SpeedTestMode
    public int getCurrentMode() {
        return mCurrentMode;
    }
    /**
     * Returns false after logging and showing a toast for a null or empty list, or when a run is
     * already active; otherwise it starts a run and returns true. The list is copied, so later
     * changes by the caller do not reach the stages.
     */
    public boolean runJob(List<ServerInfo> serverList) {
        if (serverList == null || serverList.size() == 0) {
            ALog.e(LOG_TAG, "runJob Err!: ServerInfo is null!");
            Toast.makeText(mContext, "请选择监测点列表", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!this.stop) return false;
        this.stop = false;
        if (this.mListener != null) {
            this.mListener.onTestStart();
        }

        ALog.d(LOG_TAG, "runJob ... ...");

        initTestData();
        this.mTestList = new ArrayList<>();
        if (serverList != null)  {
            this.mTestList.addAll(serverList);
        }
        // Only the download stage is started here; the upload and ping stages chain from the
        // listeners below.
        mDownloadTestJob.runJob(this.mTestList, this.mResultDetails);

        return true;
    }

    private void initTestData() {
        this.mResultDetails = new ArrayList<>();
    }

    /**
     * Sets the flag before notifying the stages so that callbacks arriving in the meantime are
     * discarded; the outer listener's onTestStop fires even when no run was active.
     */
    public void stopJob() {
        this.stop = true;

        if (this.mDownloadTestJob != null) {
            this.mDownloadTestJob.notifyStop();
        }

        if (this.mUploadTestJob != null) {
            this.mUploadTestJob.notifyStop();
        }

        if (this.mPingTestJob != null) {
            this.mPingTestJob.notifyStop();
        }

        if (this.mListener != null) {
            this.mListener.onTestStop();
        }
    }

    DownloadTestListener mDownloadTestListener = new DownloadTestListener() {
        @Override
        public void onProgressChanged(int progress, double currentSpeed) {
            if (!stop) {
                // Scales the reported speed by 8/1024, e.g. a currentSpeed of 1024 gives 8.0.
                double result = currentSpeed * 8 / 1024;
                // Maps download progress into 0–45: progress 100 gives 45, progress 50 gives 22.
                int percent = (int) (progress * 0.45);
                if (SpeedTestJob.this.mListener != null) {
                    SpeedTestJob.this.mListener.onTestProgressChanged(percent);
                    SpeedTestJob.this.mListener.onResultChange(TYPE_DOWNLOAD, result);
                }
            }
        }

        @Override
        public void onTestSuccess(List<SpeedTestResult.Detail> details) {
            // A stop during the download stage prevents the upload stage from starting.
            if (stop) return;
            if (mCurrentMode == TEST_MODE_RAW) {
                mUploadTestJob = new UploadTestJob(mContext, mUploadTestListener);
            } else {
                mUploadTestJob = new SpeedTestUploadTestJob(mContext, mUploadTestListener);
            }
            mUploadTestJob.runJob(mTestList, mResultDetails);
        }

        @Override
        public void onTestStart() {
            downloadStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onTestStop() {}

        @Override
        public void onTestFailed(String msg) {
            ALog.e(LOG_TAG, "test failed " + msg);
            // Every stage is stopped first, so the outer listener receives onTestStop before
            // onTestFailed.
            stopJob();
            if (SpeedTestJob.this.mListener != null) {
                SpeedTestJob.this.mListener.onTestFailed(msg);
            }
        }
    };

    UploadTestListener mUploadTestListener = new UploadTestListener() {
        @Override
        public void onUploadProgressChanged(int progress, double currentSpeed) {
            if (!stop) {
                double result = currentSpeed * 8 / 1024;
                // Maps upload progress into 45–90: progress 50 gives (int) 22.5 + 45 = 67, and
                // progress 100 gives 90.
                int percent = (int) (progress * 0.45f) + 45;
                if (SpeedTestJob.this.mListener != null) {
                    SpeedTestJob.this.mListener.onTestProgressChanged(percent);
                    SpeedTestJob.this.mListener.onResultChange(TYPE_UPLOAD, result);
                }
            }
        }

        @Override
        public void onUploadSuccess(List<SpeedTestResult.Detail> detials) {
            if (stop) return;
            if (mPingTestJob == null) {
                mPingTestJob = new PingTestJob(mContext, mPingTestListener);
            }
            mPingTestJob.runJob(mTestList, mResultDetails);
        }

        @Override
        public void onTestStart() {
            uploadStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onTestStop() {}

        @Override
        public void onTestFailed(String msg) {
            ALog.e(LOG_TAG, "test fialed " + msg);
            stopJob();
            if (SpeedTestJob.this.mListener != null) {
                SpeedTestJob.this.mListener.onTestFailed(msg);
            }
        }
    };

    PingTestListener mPingTestListener = new PingTestListener() {

        @Override
        public void onTestStart() {}

        @Override
        public void onProgressChanged(int progress, double currentRTT) {
            if (!stop) {
                // Maps ping progress into 90–100, so progress 100 gives 100.
                int percent = (int) (progress * 0.1f) + 90;
                if (SpeedTestJob.this.mListener != null) {
                    SpeedTestJob.this.mListener.onTestProgressChanged(percent);
                    SpeedTestJob.this.mListener.onResultChange(TYPE_RTT, currentRTT);
                }
            }
        }

        @Override
        public void onTestStop() {}

        @Override
        public void onTestSuccess(List<SpeedTestResult.Detail> details) {
            // Setting the flag here ends the run so runJob can be called again; the details passed
            // on are the list the ping stage reports.
            if (!stop) {
                stop = true;
                if (SpeedTestJob.this.mListener != null) {
                    SpeedTestJob.this.mListener.onTestSuccess(details);
                }
            }
        }

        @Override
        public void onTestFailed(String msg) {
            ALog.e(LOG_TAG, "test fialed " + msg);
            stopJob();
            if (SpeedTestJob.this.mListener != null) {
                SpeedTestJob.this.mListener.onTestFailed(msg);
            }
        }
    };


    /**
     * Milliseconds since the current download stage started, clamped at zero; before any download
     * has started the field is 0, so this returns the time since boot.
     */
    public long getDownloadStartDuration() {
        return Math.max(SystemClock.elapsedRealtime() - downloadStartTime, 0);
    }

    public long getUploadStartDuration() {
        return Math.max(SystemClock.elapsedRealtime() - uploadStartTime, 0);
    }

    public boolean isStop() {
        return this.stop;
    }

}
