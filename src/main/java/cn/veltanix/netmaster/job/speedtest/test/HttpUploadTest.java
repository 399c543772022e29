/*
 * Runs an upload speed test: run starts four HandlerUpload tasks against fileURL on a fixed pool
 * and polls every 100 ms until they end. It then copies the highest sampled rate into
 * finalUploadRate and sets finished. Another thread is expected to call getInstantUploadRate
 * during the run. Each call returns the average KB/s since start and, at most once per second,
 * updates maxUploadRate from the KB added since the previous sample. The KB counter is static, so
 * the handler tasks share it, and run resets it to zero.
 */
package cn.veltanix.netmaster.job.speedtest.test;

import android.net.TrafficStats;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUploadTest extends Thread {
    public String fileURL;  // URL to upload to
    /**
     * Whole KB; each answered request adds 150, always under the class lock.
     */
    static int uploadedKByte = 0;
    static long startTx;
    long startTime;
    double uploadElapsedTime = 0;          // Seconds since upload start
    volatile boolean finished = false;
    double elapsedTime = 0;
    double finalUploadRate = 0;
    long lastTime = 0;
    int lastUploadedKByte = 0;
    /**
     * Highest one-second sample and the final result, so it stays 0 unless getInstantUploadRate
     * runs during the test.
     */
    volatile double maxUploadRate=0;
    public HttpUploadTest(String fileURL) {
        this.fileURL = fileURL;
    }

    /**
     * Half-up rounding through BigDecimal, e.g. 1.125 to 2 places gives 1.13. NaN or infinite
     * input, as from dividing by zero elapsed time, makes BigDecimal throw and yields 0.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        double result = 0;
        try {
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(places, RoundingMode.HALF_UP);
            result = bd.doubleValue();
        } catch (Exception e) {
            return 0;
        }
        return result;
    }

    public boolean isFinished() {
        return finished;
    }

    public double getInstantUploadRate() {
        double result = 0;
        try {
            BigDecimal bd = new BigDecimal(uploadedKByte);
        } catch (Exception e) {
            return result;
        }

        if (uploadedKByte >= 0) {
            long now = System.currentTimeMillis();
            elapsedTime = (now - startTime) / 1000.0;

            // Peak sample, taken at most once per second. period is in seconds, so 1500 ms
            // counts as 1.5, and 300 KB over it gives 200.
            if (now - lastTime > 1000) {
                double period = (now - lastTime) / 1000.0;
                int uploaded = uploadedKByte;
                double byteAdded = uploaded - lastUploadedKByte;
                lastUploadedKByte = uploaded;
                lastTime = now;

                double intervalRate = byteAdded / period;
                double roundedIntervalRate = round(intervalRate, 2);
                if(roundedIntervalRate>maxUploadRate)
                    maxUploadRate=roundedIntervalRate;
                android.util.Log.i("HttpUploadTest", "getInstantUploadRate: " + roundedIntervalRate + "|" + byteAdded + "|" + period);
            }
            double averageRate = uploadedKByte / elapsedTime;
            android.util.Log.i("HttpUploadTest", "getInstantUploadRate: " + round(averageRate, 2) + "|" + uploadedKByte + "|" + elapsedTime);

            // Average over the whole run, e.g. 1500 KB after 5 s gives 300.0.
            result = round(uploadedKByte / elapsedTime, 2);
        }

        return result;
    }

    public double getFinalUploadRate() {
        return round(finalUploadRate, 2);
    }

    @Override
    public void run() {
        try {
            URL url = new URL(fileURL);
            uploadedKByte = 0;
            startTime = System.currentTimeMillis();
            lastTime = startTime;
            startTx = TrafficStats.getUidTxBytes(android.os.Process.myUid());

            // Four parallel senders, each posting 150 KB bodies until its own ten-second limit.
            ExecutorService exeService = Executors.newFixedThreadPool(4);
            for (int i = 0; i < 4; i++) {
                exeService.execute(new HandlerUpload(url));
            }
            exeService.shutdown();

            // Interruptions are ignored, so this returns only once every handler has stopped.
            while (!exeService.isTerminated()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            uploadElapsedTime = (System.currentTimeMillis() - startTime) / 1000.0;
            // The reported result is the peak sample, not the average.
            finalUploadRate = maxUploadRate;
            android.util.Log.i("HttpUploadTest", "run: finalUploadRate " + finalUploadRate + "|" + uploadedKByte + "|" + uploadElapsedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when run throws, so callers polling isFinished still see the end.
        finished = true;
    }

    public int getTimeProgress() {
        // Percent of a ten-second window: 5000 ms gives 50, and values pass 100 after ten seconds.
        return (int)((System.currentTimeMillis() - startTime) * 100L / 10000L);
    }
}
