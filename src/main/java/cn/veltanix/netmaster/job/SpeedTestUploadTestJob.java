/*
 * Runs the upload stage against each listed server with HttpUploadTest and reports progress and
 * the final rate to an UploadTestListener. The constructor also starts loading the SpeedTest host
 * list, which the ping stage later waits for. UploadTestTask starts one upload per server from a
 * background thread and gives each upload a Timer. Every 100 ms that Timer posts
 * processUploadProgress to the main thread. The first upload seen as finished sets mIsStop and
 * reports success or failure, and the remaining timers cancel themselves on their next tick.
 */
package cn.veltanix.netmaster.job;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.job.speedtest.test.HttpUploadTest;
import cn.veltanix.netmaster.listener.UploadTestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedTestUploadTestJob implements ITestJob {
    private static final String TAG = "SpeedTestUploadTestJob";
    private UploadTestListener mListener;
    private List<SpeedTestResult.Detail> mResultDetails;
    private List<SpeedTestResult.Detail> mResultDetailsTmp;

    private SpeedTestHelper mHelper;
    private boolean mIsStop = true;
    private List<ServerInfo> mServerList;

    /**
     * Timer ticks are posted through this main-thread handler, so progress handling and listener
     * calls run on the main thread rather than the timer thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SpeedTestUploadTestJob(Context context, UploadTestListener listener) {
        this.mListener = listener;
        this.mHelper = SpeedTestHelper.getInstance();
        GetSpeedTestHostsHandler.startLoad(context);
    }

    public boolean runJob(List<ServerInfo> serverList, List<SpeedTestResult.Detail> details) {
        // Refuses a second run while one is active; the flag stays false until an upload finishes
        // or notifyStop is called.
        if (!this.mIsStop) return false;

        this.mResultDetails = details;
        this.mResultDetailsTmp = new ArrayList<>();
        this.mServerList = serverList;
        this.mIsStop = false;
        if (this.mListener != null) {
            this.mListener.onTestStart();
        }

        UploadTestTask mUploadTestTask = new UploadTestTask();
        mUploadTestTask.execute();

        return true;
    }

    class UploadTestTask extends AsyncTask<Integer, Boolean, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            // The loop only starts uploads and timers and then returns, so the task ends before
            // any upload completes.
            for (final ServerInfo info : mServerList) {
                Log.i(TAG, "uploadTestTask: " + info.getIp() + "|" + info.getUrlUpload());
                final HttpUploadTest uploadTest = new HttpUploadTest(info.getUrlUpload());
                uploadTest.start();
                // poll the upload progress every 100ms on the main thread
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Also checked on the timer thread, so a stopped timer cancels without
                        // posting more work.
                        if (mIsStop) {
                            timer.cancel();
                            return;
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                processUploadProgress(uploadTest, info, timer);
                            }
                        });
                    }
                }, 0, 100);
            }

            return null;
        }
    }

    private void processUploadProgress(final HttpUploadTest uploadTest, final ServerInfo info, final Timer timer) {
        if (mIsStop) {
            timer.cancel();
            return;
        }
        if (uploadTest.isFinished()) {
            mIsStop = true;
            // An exact 0.0 final rate counts as failure. Otherwise a rate below 0.01 is stored as
            // 0.0, e.g. 0.004 is recorded as 0.0 while the listener still receives 0.004.
            if (uploadTest.getFinalUploadRate() == 0.0) {
                mListener.onTestFailed("SpeedTest upload err");
            } else {
                SpeedTestResult.Detail detial = new SpeedTestResult.Detail();
                detial.serverIp = info.getIp();
                detial.serverName = info.getServerName();
                double checkedRate = uploadTest.getFinalUploadRate();
                if (checkedRate < 0.01) {
                    checkedRate = 0.0;
                }
                detial.speedUp = checkedRate;
                mListener.onUploadProgressChanged(100, uploadTest.getFinalUploadRate());
                Log.i(TAG, "processUploadProgress: speed " + checkedRate);
                mResultDetailsTmp.add(detial);
                mergeResult();
                mListener.onUploadSuccess(mResultDetails);
            }
            timer.cancel();
        } else {
            // While the upload runs, progress comes from its elapsed-time progress and its instant
            // rate.
            mListener.onUploadProgressChanged(uploadTest.getTimeProgress(),
                    uploadTest.getInstantUploadRate());
        }
    }

    /**
     * Adopts the temporary list or fills an empty caller list. Otherwise it copies speedUp onto
     * each existing entry from the first new entry with the same serverIp and leaves unmatched
     * entries untouched.
     */
    private void mergeResult() {
        if (mResultDetails == null) {
            mResultDetails = mResultDetailsTmp;
        } else {
            if (mResultDetails.size() == 0) {
                mResultDetails.addAll(mResultDetailsTmp);
            } else {
                for (SpeedTestResult.Detail existing : mResultDetails) {
                    for (SpeedTestResult.Detail uploaded : mResultDetailsTmp) {
                        if (existing.serverIp.equals(uploaded.serverIp)) {
                            existing.speedUp = uploaded.speedUp;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Timers see the flag on their next tick, within about 100 ms, and cancel, while the listener
     * hears onTestStop immediately.
     */
    public void notifyStop() {
        this.mIsStop = true;
        if (this.mListener != null) {
            this.mListener.onTestStop();
        }
    }
}
