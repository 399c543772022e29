/*
 * Repeatedly POSTs a 150 KB zero-filled body to one URL until about ten seconds have passed since
 * the thread started. After each response code is read, it adds 150 to the shared
 * HttpUploadTest.uploadedKByte counter while holding the HttpUploadTest class lock. A failed
 * request is printed and retried unless the time limit has already passed.
 */
package cn.veltanix.netmaster.job.speedtest.test;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HandlerUpload extends Thread {
    URL url;
    /**
     * Seconds; checked against elapsed time on both the success and the failure path.
     */
    public final static long UPLOAD_TIMEOUT = 10;

    public HandlerUpload(URL url) {
        this.url = url;
    }

    @Override
    public void run() {
        int filesize = 1024 * 150;
        byte[] body = new byte[filesize];

        long start = System.currentTimeMillis();
        while (true) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                outputStream.write(body, 0, body.length);
                outputStream.flush();
                // Waits for the server's answer, so the counter only grows for requests the server
                // has answered.
                conn.getResponseCode();
                synchronized (HttpUploadTest.class) {
                    HttpUploadTest.uploadedKByte += filesize / 1024.0;
                }
                double elapsedTime = (System.currentTimeMillis() - start) / 1000.0;
                outputStream.close();
                conn.disconnect();
                // Checked only after a request completes, so the last request may finish after the
                // ten seconds.
                if (elapsedTime >= UPLOAD_TIMEOUT)
                    break;
            } catch (Exception e) {
                e.printStackTrace();
                if (conn != null)
                    conn.disconnect();
                // Stop retrying once the time limit is reached
                if ((System.currentTimeMillis() - start) / 1000.0 >= UPLOAD_TIMEOUT)
                    break;
            }
        }
    }
}
