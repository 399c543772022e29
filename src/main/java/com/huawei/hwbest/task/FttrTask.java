package com.huawei.hwbest.task;

import com.huawei.hwbest.entity.wifi.FttrInfo;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.manager.FttrManager;
import com.huawei.hwbest.share.FttrShare;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the gateway of the connected Wi-Fi who it is: the Server header of its web page names the
 * maker, and a maker's name that tells of FTTR marks a fibre-to-the-room unit. The answer is kept
 * per BSSID (FttrShare) and handed to the listener; no answer calls failed.
 */
public class FttrTask {
    private static final AppLogger LOG = new AppLogger("FttrTask");
    private static final int TIMEOUT = 3000;

    private final String bssid;
    private final String ip;
    private final FttrManager.FttrListener listener;
    private Thread thread;
    private volatile boolean stopped;

    public FttrTask(String bssid, String ip, FttrManager.FttrListener listener) {
        this.bssid = bssid;
        this.ip = ip;
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(this::run, "FttrTask");
        thread.start();
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void run() {
        String server = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + ip + "/").openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("HEAD");
            conn.getResponseCode();
            server = conn.getHeaderField("Server");
        } catch (IOException e) {
            LOG.info("fttr probe of %s failed: %s", ip, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (stopped) {
            return;
        }
        if (server == null) {
            if (listener != null) {
                listener.failed();
            }
            return;
        }
        FttrInfo info = new FttrInfo();
        info.setFactory(server);
        info.setFttr(server.toUpperCase().contains("FTTR"));
        info.setType(info.isFttr() ? "FTTR" : "");
        FttrShare.getInstance().saveFttr(bssid, info);
        if (listener != null) {
            listener.finish(info);
        }
    }
}
