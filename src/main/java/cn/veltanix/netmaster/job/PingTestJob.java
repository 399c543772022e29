/*
 * Runs a ping test against each server in a list on an AsyncTask and reports progress and a final
 * result to a PingTestListener. For each server, doPing uses the system ping command through
 * PingCheck when SystemStateUtils.isPingAble() allows it, and the TCP-connect Ping otherwise. It
 * records a Detail with the round-trip time and loss. When the list is done, onPostExecute asks
 * SpeedTestHelper for a final RTT, merges the new details into the caller's list, and reports
 * success or failure. mIsStop works as the running flag that both runJob and notifyStop rely on.
 */
package cn.veltanix.netmaster.job;

import android.content.Context;
import android.os.AsyncTask;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.data.SpeedTestResult.Detail;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.listener.PingTestListener;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import java.util.ArrayList;
import java.util.List;

public class PingTestJob implements ITestJob {
    private static final String LOG_TAG = "PingTestJob";
    /**
     * True means idle. runJob refuses to start while it is false, and notifyStop sets it so the
     * background loop breaks and later progress and results are dropped.
     */
    private boolean mIsStop;
    private Context mContext;
    private PingTestListener mListener;
    private List<ServerInfo> mTestList;
    private List<Detail> mResultDetails;
    /**
     * Collects this run's Detail entries before they are merged into mResultDetails once the run
     * succeeds.
     */
    private List<Detail> mResultDetialsTmp;
    private SpeedTestHelper mHelper;

    public PingTestJob(Context context, PingTestListener listener) {
        mIsStop = true;
        mContext = context;
        mListener = listener;
        mHelper = SpeedTestHelper.getInstance();
    }

    @Override
    public boolean runJob(List<ServerInfo> testList, List<Detail> resultDetails) {
        if (!mIsStop) {
            return false;
        }
        mIsStop = false;
        if (mListener != null) {
            mListener.onTestStart();
        }
        ALog.d(LOG_TAG, "runJob ... ...");
        mTestList = testList;
        mResultDetails = resultDetails;
        mResultDetialsTmp = new ArrayList<SpeedTestResult.Detail>();

        PingTestTask pingTestTask = new PingTestTask();
        pingTestTask.execute();
        return true;
    }

    /**
     * join to the mResultDetails
     * */
    private void mergeResult() {
        // A null caller list is replaced by this run's list, which the listener then receives. An
        // empty list gets every entry appended. Otherwise only entries with a matching serverIp
        // have their avgRTT and packetLoss updated, and servers not already present are not added.
        if (null == mResultDetails) {
            mResultDetails = mResultDetialsTmp;
        } else if (mResultDetails.size() == 0) {
            mResultDetails.addAll(mResultDetialsTmp);
        } else {
            for (Detail serverInfo : mResultDetails) {
                for (Detail tInfo : mResultDetialsTmp) {
                    if (serverInfo.serverIp.equals(tInfo.serverIp)) {
                        serverInfo.avgRTT = tInfo.avgRTT;
                        serverInfo.packetLoss = tInfo.packetLoss;
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void notifyStop() {
        mIsStop = true;
        if (mListener != null) {
            mListener.onTestStop();
        }
    }

    public boolean isStop() {
        return mIsStop;
    }

    public class PingTestTask extends AsyncTask<Void, Double, Integer> {
        private static final String PING_URL = "www.baidu.com";

        public PingTestTask() {
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Progress that arrives after notifyStop is dropped. values[0] is the percentage and
            // values[1] is the latest RTT.
            if (mIsStop) {
                return;
            }
            if (mListener != null) {
                mListener.onProgressChanged(values[0].intValue(), values[1]);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // n counts the servers done so far, so three servers report 33.3, 66.7 and 100
            // percent.
            float n = 1;
            for (ServerInfo item : mTestList) {

                if (mIsStop) {
                    break;
                }

                double rtt = doPing(item);
                publishProgress((double) (n / mTestList.size() * 100), rtt);
                n++;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mIsStop) {
                return;
            }
            // Resets the running flag before reporting, so the listener may start a new run from
            // its callbacks.
            mIsStop = true;
            if (mListener != null) {
                double rtt = mHelper.getFinalRTT(mResultDetialsTmp);
                // A negative value from getFinalRTT is treated as a failed test, and in that case
                // nothing is merged.
                if (rtt >= 0.0) {
                    mListener.onProgressChanged(100, rtt);
                    mergeResult();
                    mListener.onTestSuccess(mResultDetails);
                } else {
                    mListener.onTestFailed("ping test failed!");
                }
            }
        }

        /**
         * 如果不能ping通或者放回了错误信息,就认定为需要采用java实现的ping
         * 
         */
        private double doPing(ServerInfo serverInfo) {
            ALog.d(LOG_TAG, "Test[ping] start..");
            int packetLoss = 0;
            double rtt = 0.0;

            Detail detail = new Detail();
            detail.serverIp = serverInfo.getIp();
            detail.serverName = serverInfo.getServerName();
            // Both branches report the minimum round trip as the RTT. A failed ping leaves rtt at
            // 0 and loss at 0, and a Detail is still added.
            if (SystemStateUtils.isPingAble()) {
                PingCheck pingCheck = new PingCheck();
                if (pingCheck.ping(serverInfo.getIp(), 5)) {
                    ALog.d(LOG_TAG, "Test[ping] finished OK.");
                    packetLoss = pingCheck.getPacketLoss();
                    rtt = pingCheck.getMinRTT();
                } else {
                    ALog.d(LOG_TAG, "Test[ping] finished Failed.");
                }
            } else {
                Ping pingJava = new Ping();
                pingJava.doPing(serverInfo.getUrlDownload(), 4);
                if (pingJava.isSuccessful()) {
                    ALog.d(LOG_TAG, "Test[ping] finished OK.");
                    packetLoss = pingJava.getPacketLost();
                    rtt = pingJava.getMin();
                } else {
                    ALog.d(LOG_TAG, "Test[ping] finished Failed.");
                }
            }
            detail.avgRTT = rtt;
            // Loss is stored as text with a percent sign, so 25 becomes "25%".
            detail.packetLoss = String.format("%d%%", packetLoss);
            mResultDetialsTmp.add(detail);
            return rtt;
        }
    }

}
