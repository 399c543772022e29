/*
 * Carries out one upload request for a SpeedLoader connection. It POSTs REQUEST_BYTES to the
 * upload address in BUFFER_SIZE chunks, counting each chunk with NetUtil, and then requires a 200
 * answer. The 16 KiB payload is filled with random bytes once, in the constructor, and is reused
 * for every chunk of every request.
 */
package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.common.utils.NetUtil;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Random;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

/**
 * Uploads to the server's upload address.
 */
public class UploadLoader extends SpeedLoader {
    /**
     * Bytes sent in one request.
     */
    public static final int REQUEST_BYTES = 4 * 1024 * 1024;

    private final byte[] payload = new byte[BUFFER_SIZE];

    public UploadLoader(ExecutorService executor, CyclicBarrier barrier) {
        super(executor, barrier);
        new Random().nextBytes(payload);
    }

    @Override
    protected void load(EditableSpeedTestServer server) throws IOException {
        HttpURLConnection connection = open(server.getUploadUrl());
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The declared length must match what is sent: 4 MiB is exactly 256 chunks of 16 KiB,
            // so the loop sends exactly REQUEST_BYTES.
            connection.setFixedLengthStreamingMode(REQUEST_BYTES);
            OutputStream out = connection.getOutputStream();
            // Sampling starts once the output stream is open, before any byte is sent.
            startSampling();
            for (int sent = 0; sent < REQUEST_BYTES; sent += payload.length) {
                // Checked before each chunk, so stop or finish ends the request within one 16 KiB
                // write, and the body is left shorter than its declared length.
                if (!isLoading()) {
                    // the request is dropped unfinished
                    return;
                }
                out.write(payload);
                NetUtil.addLoadedTxBytes(payload.length);
            }
            // Closing the body completes the request before the response code is read.
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload answered " + code);
            }
        } finally {
            // Runs on every path, including the early return and a bad code.
            connection.disconnect();
        }
    }
}
