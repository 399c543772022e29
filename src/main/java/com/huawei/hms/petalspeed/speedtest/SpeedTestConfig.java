package com.huawei.hms.petalspeed.speedtest;

/**
 * Configuration of one speed test run: how long download and upload are sampled.
 */
public class SpeedTestConfig {
    /**
     * LoadManager samples every 50 ms, so one second is 20 samples.
     */
    public static final int SAMPLES_PER_SECOND = 20;

    /**
     * LoadManager keeps 301 samples; a larger count would never end a phase.
     */
    public static final int MAX_SAMPLE_COUNT = 300;

    private final int downloadTime;

    private final int uploadTime;

    public SpeedTestConfig(Builder builder) {
        this.downloadTime = builder.downloadTime;
        this.uploadTime = builder.uploadTime;
    }

    /**
     * The builder offers no AI sampling, so no run samples for the evaluation service.
     *
     * @return percentage of runs evaluated by the AI model
     */
    public int getAiSampleRate() {
        return 0;
    }

    public boolean isAiEnabled() {
        return false;
    }

    /**
     * @param isDownload true for download, false for upload
     * @return number of 50 ms samples of that phase
     */
    public int getSampleCount(boolean isDownload) {
        int seconds = isDownload ? downloadTime : uploadTime;
        return Math.min(seconds * SAMPLES_PER_SECOND, MAX_SAMPLE_COUNT);
    }

    public static class Builder {
        private int downloadTime = 10;

        private int uploadTime = 10;

        /**
         * @param downloadTime seconds of download
         * @return this
         */
        public Builder downloadTime(int downloadTime) {
            this.downloadTime = downloadTime;
            return this;
        }

        /**
         * @param uploadTime seconds of upload
         * @return this
         */
        public Builder uploadTime(int uploadTime) {
            this.uploadTime = uploadTime;
            return this;
        }
    }
}
