/*
 * Measures round-trip time to one server chosen from the loaded SpeedTest host list, as the ping
 * stage of a test run. runJob starts a PingTestTask, which in the background waits up to 60
 * seconds for GetSpeedTestHostsHandler to finish, picks the host nearest the stored self position,
 * pings it and publishes the RTT. onPostExecute then derives a final RTT from the collected detail
 * through SpeedTestHelper. It either merges that result into the caller's list and reports
 * success, or reports failure. mIsStop blocks overlapping runs and suppresses listener calls after
 * notifyStop.
 */
package cn.veltanix.netmaster.job;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.listener.PingTestListener;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedTestPingTestJob implements ITestJob {
    private static final String LOG_TAG = "PingTestJob";
    private Context mContext;
    private PingTestListener mListener;
    private List<ServerInfo> mTestList;
    private boolean mIsStop = true;
    private List<SpeedTestResult.Detail> mResultDetails;
    /**
     * Holds only the details produced by this run; mergeResult later copies them into
     * mResultDetails.
     */
    private List<SpeedTestResult.Detail> mResultDetialsTmp;

    private SpeedTestHelper mHelper;

    public SpeedTestPingTestJob(Context context, PingTestListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mHelper = SpeedTestHelper.getInstance();
    }

    @Override
    public boolean runJob(List<ServerInfo> serverList, List<SpeedTestResult.Detail> details) {
        if (!this.mIsStop) return false;

        this.mIsStop = false;
        if (this.mListener != null) {
            this.mListener.onTestStart();
        }

        ALog.d(LOG_TAG, "runJob ... ...");

        // Both lists are kept by reference; only the first server's download URL is used, as the
        // address for the fallback ping.
        this.mTestList = serverList;
        this.mResultDetails = details;
        this.mResultDetialsTmp = new ArrayList<>();
        PingTestTask mPingTestTask = new PingTestTask();
        mPingTestTask.execute();
        return true;
    }

    /**
     * Three cases: with no caller list, the temporary list is adopted; an empty caller list
     * receives all new entries; otherwise the first new entry's avgRTT and packetLoss are written
     * onto every existing entry, since each run pings one host.
     */
    private void mergeResult() {
        if (this.mResultDetails == null) {
            this.mResultDetails = this.mResultDetialsTmp;
        } else {
            if (this.mResultDetails.size() == 0) {
                this.mResultDetails.addAll(this.mResultDetialsTmp);
            } else {
                for (SpeedTestResult.Detail detail : this.mResultDetails) {
                    detail.avgRTT = this.mResultDetialsTmp.get(0).avgRTT;
                    detail.packetLoss = this.mResultDetialsTmp.get(0).packetLoss;
                }
            }
        }
    }

    @Override
    public void notifyStop() {
        this.mIsStop = true;
        if (this.mListener != null) {
            this.mListener.onTestStop();
        }
    }

    public boolean isStop() {
        return this.mIsStop;
    }


    public class PingTestTask extends AsyncTask<Void, Double, Integer> {

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);

            // Updates arrive as [progress, rtt]; e.g. publishProgress(100.0, 23.5) reaches the
            // listener as (100, 23.5).
            if (!mIsStop && mListener != null) {
                mListener.onProgressChanged(values[0].intValue(), values[1]);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            {
                // SpeedTest API
                int progress = 600;

                // wait up to 60s for the host list to finish loading
                while (!GetSpeedTestHostsHandler.get().isFinished()) {
                    // Counts down from 600 at 100 ms per pass and gives up after about 60 seconds;
                    // interruptions are ignored and the wait continues.
                    progress--;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    if (progress <= 0) {
                        // A timeout returns null, but onPostExecute still runs and decides the
                        // outcome from the empty temporary list.
                        return null;
                    }
                }

                int bestServerId = findClosestServer();
                List<String> sData = GetSpeedTestHostsHandler.get().getMapValue().get(bestServerId);
                ServerInfo serverInfo = new ServerInfo();
                // Host rows hold the address at index 6, with ":8080" removed, and the name at
                // index 2; latitude and longitude sit at indexes 0 and 1.
                serverInfo.setIp(sData.get(6).replace(":8080",""));
                serverInfo.setServerName(sData.get(2));
                serverInfo.setUrlDownload(mTestList.get(0).getUrlDownload());

                // A stop at this point skips the ping; onPostExecute then sees mIsStop and reports
                // nothing.
                if (mIsStop) return 1;

                double minRTT = 0.0;
                minRTT = doPing(serverInfo);

                publishProgress(100.0, minRTT);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!mIsStop) {
                // The flag is set before reporting so the run is already finished when listeners
                // react; a negative final RTT is treated as failure.
                mIsStop = true;

                if (mListener != null) {
                    double finalRTT = mHelper.getFinalRTT(mResultDetialsTmp);
                    if (finalRTT >= 0) {
                        mListener.onProgressChanged(100, finalRTT);
                        mergeResult();
                        mListener.onTestSuccess(mResultDetails);
                    } else {
                        mListener.onTestFailed("ping test failed!");
                    }
                }
            }
        }
    }

    /**
     * Returns the key of the host with the smallest Location.distanceTo distance, in metres, from
     * the self coordinates. A host wins only if it is nearer than the starting bound, and 0 is
     * returned when none is.
     */
    private int findClosestServer() {
        ConcurrentHashMap<Integer, String> mapKey = GetSpeedTestHostsHandler.get().getMapKey();
        ConcurrentHashMap<Integer, List<String>> mapValue = GetSpeedTestHostsHandler.get().getMapValue();
        double selfLat = GetSpeedTestHostsHandler.get().getSelfLat();
        double selfLon = GetSpeedTestHostsHandler.get().getSelfLon();
        double minDistance = 19349458;
        int findServerId = 0;
        for (int i : mapKey.keySet()) {
            Location source = new Location("Source");
            source.setLatitude(selfLat);
            source.setLongitude(selfLon);

            List<String> latLon = mapValue.get(i);
            Location dest = new Location("Dest");
            dest.setLatitude(Double.parseDouble(latLon.get(0)));
            dest.setLongitude(Double.parseDouble(latLon.get(1)));
            double distance = source.distanceTo(dest);
            if (minDistance > distance) {
                minDistance = distance;
                findServerId = i;
            }
        }
        return findServerId;
    }

    private double doPing(ServerInfo serverInfo) {
        ALog.d(LOG_TAG, "Test[ping] start.. " + serverInfo.getIp());
        SpeedTestResult.Detail detial = new SpeedTestResult.Detail();
        detial.serverIp = serverInfo.getIp();
        detial.serverName = serverInfo.getServerName();
        int pktlost = 0;
        double delay = 0;

        // Uses PingCheck with 5 probes against the IP when SystemStateUtils allows it, otherwise
        // Ping with 4 probes against the download URL; on failure, delay and loss stay 0.
        if (SystemStateUtils.isPingAble()) {
            PingCheck ping = new PingCheck();
            if (ping.ping(serverInfo.getIp(), 5)) {
                ALog.d(LOG_TAG, "Test[ping] finished OK.");
                pktlost = ping.getPacketLoss();
                delay = ping.getAvgRTT();
            } else {
                ALog.d(LOG_TAG, "Test[ping] finished Failed.");
            }
        } else {
            Ping ping = new Ping();
            ping.doPing(serverInfo.getUrlDownload(), 4);
            if (ping.isSuccessful()) {
                ALog.d(LOG_TAG, "Test[ping] finished OK.");
                pktlost = ping.getPacketLost();
                delay = ping.getDelay();
            } else {
                ALog.d(LOG_TAG, "Test[ping] finished Failed.");
            }
        }
        detial.avgRTT = delay;
        // Loss is stored as text, e.g. 3 becomes "3%".
        detial.packetLoss = String.format("%d%%", pktlost);
        mResultDetialsTmp.add(detial);
        return delay;
    }

}
