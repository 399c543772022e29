/*
 * Runs the system ping command with three echo requests, parses the packet loss and round-trip
 * times from its text output, and waits for the result with a time limit. ping() starts a worker
 * thread that calls doPing, then polls every 500 ms until the worker sets mIsFinish or the timeout
 * plus one second has passed. If the time runs out, it interrupts the worker and returns whatever
 * mResult holds, which is false unless doPing already finished. The parsed values are read
 * afterwards through the getters.
 */
package cn.veltanix.netmaster.job;

import cn.veltanix.netmaster.utils.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingCheck {
    private static final String LOG_TAG = PingCheck.class.getSimpleName();
    private static final int TIMEOUT_SEC_DEFAULT = 10;//PING 命令执行超时时间设置
    /**
     * Volatile because the worker thread writes these fields while the calling thread polls and
     * reads them.
     */
    private volatile boolean mResult;//PING 测试结果
    private Thread mPingThread;
    private volatile boolean mIsFinish;
    private String mHost;
    private int mTimeoutSec; //PING 命令执行的超时时间

    private volatile int mPacketLoss = 0;//丢包率(%)
    private volatile double mAvgRTT = 0;//平均RTT 单位ms
    private volatile double mMaxRTT = 0;
    private volatile double mMinRTT = 0;
    private String mResultString = "";

    /**
     * 需要注意，本函数会尝试进行超时测试。当超过最大超时时间的时候，会判定失败。
     * 
     * @param host
     *            server host , ex."192.168.1.128"
     * @param timeout
     *            超时时间，单位秒
     */
    public boolean ping(String host, int timeout) {
        // A zero or negative timeout falls back to 10 seconds. The same value is passed to ping's
        // -w deadline.
        if (timeout <= 0) {
            timeout = TIMEOUT_SEC_DEFAULT;//采用默认值
        }
        mIsFinish = false;
        mHost = host;
        mTimeoutSec = timeout;
        mResult = false;
        // The finally block sets mIsFinish even when doPing throws, so the polling loop below
        // never waits past the deadline for an exception.
        mPingThread = new Thread() {
            @Override
            public void run() {
                try {
                    mResult = doPing(mHost);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mIsFinish = true;
                }
            }
        };
        mPingThread.start();
        long startTime = System.currentTimeMillis();
        while (!mIsFinish) {
            // With a timeout of 5 the caller gives up after more than 6000 ms, one second beyond
            // ping's own -w deadline.
            if ((System.currentTimeMillis() - startTime) > (timeout + 1) * 1000) {//超时时间是用户设置的超时时间+1000毫秒
                ALog.w(LOG_TAG, String.format("ping test timeout(%d sec)",
                        timeout));
                if (mPingThread != null) {
                    mPingThread.interrupt();
                }
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return mResult;
    }

    public double getAvgRTT() {
        return mAvgRTT;
    }

    public double getMinRTT() {
		return mMinRTT;
	}

    public int getPacketLoss() {
		return mPacketLoss;
	}

    private boolean doPing(String host) {
        boolean result = false;
        Process srcProcess = null;
        try {
            String cmd = String
                    .format("ping -c 3 -w %d %s", mTimeoutSec, host);
            ALog.d(LOG_TAG, cmd);
            // host is passed as a single argument so it cannot add options
            srcProcess = Runtime.getRuntime().exec(new String[] {
                    "ping", "-c", "3", "-w", String.valueOf(mTimeoutSec),
                    String.valueOf(host) });
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(srcProcess.getInputStream()));
            String line = null;
            // Thread.interrupted() stops the reading once ping() has given up, and it also clears
            // the interrupt flag so the later Thread.sleep is not cut short by it.
            while ((line = bufferedReader.readLine()) != null
                    && !Thread.interrupted()) {
                // 解析丢包率
                if (line.contains("packet loss")) {
                    line.contains("errors");
                    // A summary such as "3 packets transmitted, 3 received, 0% packet loss, time
                    // 2003ms" splits on commas into " 0% packet loss", which gives 0 before the
                    // '%'.
                    String[] rxStatusArray = line.split(",");
                    for (int i = 0; i < rxStatusArray.length; i++) {
                        if (rxStatusArray[i].contains("packet loss")) {
                            mPacketLoss = Integer
                                    .valueOf((rxStatusArray[i].split("%")[0])
                                            .trim());
                            break;
                        }
                    }
                }
                // 解析网络延迟
                if (line.contains("rtt")) {
                    // The line "rtt min/avg/max/mdev = 10.1/12.3/15.0/2.1 ms" splits on '/' so
                    // that index 4 is 12.3 (avg), index 5 is 15.0 (max), and index 3 is "mdev =
                    // 10.1", whose part after " = " is 10.1 (min).
                    String[] rxRtt = line.split("/");
                    mAvgRTT = Double.parseDouble(rxRtt[4]);
                    mMaxRTT = Double.parseDouble(rxRtt[5]);
                    String[] rxMinRtt = rxRtt[3].split(" = ");
                    mMinRTT = Double.parseDouble(rxMinRtt[1]);
                }
            }
            Thread.sleep(500);
            // exitValue throws IllegalThreadStateException if the process has not exited within
            // the 500 ms pause above. That is caught below and treated as a failure.
            int status = srcProcess.exitValue();
            if (status == 0) {
                mResultString = "success";
                result = true;
                ALog.i("ping", "success");
            } else {
                ALog.i("ping", "faild");
                result = false;
                mResultString = "fail";
            }

        } catch (IllegalThreadStateException e) {
            mResultString = "fail";
            e.printStackTrace();
        } catch (IOException e) {
            mResultString = "fail";
            e.printStackTrace();
        } catch (Exception e) {
            mResultString = "fail";
            e.printStackTrace();
        } finally {
            if (srcProcess != null) {
                try {
                    srcProcess.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Destroying the process ends a ping that is still running when its output was
                // abandoned, such as after a timeout.
                srcProcess.destroy();
            }
        }
        return result;
    }
}
