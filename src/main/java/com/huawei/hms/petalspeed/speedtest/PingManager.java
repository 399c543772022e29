package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures the latency of a server with timed requests to its ping address.
 */
public class PingManager {
    public static final String TAG = "PingManager";

    public static final int PROBE_COUNT = 10;

    public static final int PROBE_TIMEOUT_MS = 1000;

    private static final PingManager INSTANCE = new PingManager();

    public static PingManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param server server probed
     * @return average round trip, jitter and loss of the probes
     * @throws IOException when no probe is answered
     */
    public SpeedResult.PingResult ping(SpeedTestServer server) throws IOException {
        String url = ((EditableSpeedTestServer) server).getPingUrl();
        List<Float> rtts = new ArrayList<>();
        IOException failure = null;
        for (int i = 0; i < PROBE_COUNT; i++) {
            try {
                rtts.add(probe(url));
            } catch (IOException e) {
                LogManager.w(TAG, "ping probe failed", e);
                failure = e;
            }
        }
        if (rtts.isEmpty()) {
            throw failure;
        }
        float sum = 0;
        float jitterSum = 0;
        for (int i = 0; i < rtts.size(); i++) {
            sum += rtts.get(i);
            if (i > 0) {
                jitterSum += Math.abs(rtts.get(i) - rtts.get(i - 1));
            }
        }
        float jitter = rtts.size() > 1 ? jitterSum / (rtts.size() - 1) : 0;
        float loss = (PROBE_COUNT - rtts.size()) * 100F / PROBE_COUNT;
        return new SpeedResult.PingResult(sum / rtts.size(), jitter, loss);
    }

    /**
     * @param url ping address
     * @return round trip of one request in ms
     * @throws IOException when the request is not answered
     */
    public float probe(String url) throws IOException {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(PROBE_TIMEOUT_MS);
        connection.setReadTimeout(PROBE_TIMEOUT_MS);
        connection.setUseCaches(false);
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("ping answered " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            while (in.read() != -1) {
                // drained, so that the next probe may reuse the connection
            }
        }
        return (System.nanoTime() - start) / 1000000F;
    }
}
