/*
 * Carries out one download request for a SpeedLoader connection. It asks the download address for
 * REQUEST_BYTES and fails on any answer but 200. It then reads and discards the body, counting the
 * bytes of each read with NetUtil, until the stream ends or the loader stops. SpeedLoader calls
 * load again and again on each connection while it is loading.
 */
package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.common.utils.NetUtil;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

/**
 * Downloads from the server's download address.
 */
public class DownloadLoader extends SpeedLoader {
    /**
     * Bytes asked for in one request.
     */
    public static final int REQUEST_BYTES = 16 * 1024 * 1024;

    public DownloadLoader(ExecutorService executor, CyclicBarrier barrier) {
        super(executor, barrier);
    }

    @Override
    protected void load(EditableSpeedTestServer server) throws IOException {
        // With REQUEST_BYTES at 16 * 1024 * 1024, the query is "?size=16777216".
        HttpURLConnection connection = open(server.getDownloadUrl() + "?size=" + REQUEST_BYTES);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("download answered " + code);
            }
            // A non-200 answer throws before this line, so sampling then starts from SpeedLoader's
            // finally block instead.
            startSampling();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // isLoading is checked before each read, so stop or finish ends the request within one
            // BUFFER_SIZE read.
            while (isLoading() && (read = in.read(buffer)) != -1) {
                NetUtil.addLoadedRxBytes(read);
            }
        } finally {
            // Runs on every path, including the throw for a bad code.
            connection.disconnect();
        }
    }
}
