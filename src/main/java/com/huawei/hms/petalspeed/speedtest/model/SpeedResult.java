package com.huawei.hms.petalspeed.speedtest.model;

/**
 * Result of one speed test run.
 */
public class SpeedResult {
    protected PingResult pingResult;

    protected LoadSpeedResult downloadSpeedResult;

    protected LoadSpeedResult uploadSpeedResult;

    protected boolean status;

    public PingResult getPingResult() {
        return pingResult;
    }

    public LoadSpeedResult getDownloadSpeedResult() {
        return downloadSpeedResult;
    }

    public LoadSpeedResult getUploadSpeedResult() {
        return uploadSpeedResult;
    }

    /**
     * Latency of the server: average round trip, jitter and loss of the probes.
     */
    public static class PingResult {
        private final float pingLatency;

        private final float jitterLatency;

        private final float pckLossPercent;

        /**
         * @param pingLatency average round trip in ms
         * @param jitterLatency average difference of consecutive round trips in ms
         * @param pckLossPercent lost probes in percent
         */
        public PingResult(float pingLatency, float jitterLatency, float pckLossPercent) {
            this.pingLatency = pingLatency;
            this.jitterLatency = jitterLatency;
            this.pckLossPercent = pckLossPercent;
        }

        public float getPingLatency() {
            return pingLatency;
        }

        public float getJitterLatency() {
            return jitterLatency;
        }

        public float getPckLossPercent() {
            return pckLossPercent;
        }
    }

    /**
     * Result of a download or upload phase.
     */
    public static class LoadSpeedResult {
        protected long totalBytes;

        protected double speed;

        protected long duration;

        /**
         * @return average speed in the service's unit
         */
        public double getAvgSpeed() {
            return speed;
        }

        /**
         * @return bytes moved during the phase
         */
        public long getAllByte() {
            return totalBytes;
        }
    }
}
