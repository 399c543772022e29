/*
 * Adds setters to SpeedResult and its phase result, so a running test can fill in fields that
 * SpeedResult exposes only through getters while the same object is still usable as a SpeedResult.
 */
package com.huawei.hms.petalspeed.speedtest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result that a running test fills in.
 */
public class EditableSpeedResult extends SpeedResult {
    public void setPingResult(PingResult pingResult) {
        this.pingResult = pingResult;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Takes the base phase type, so either the editable subclass or a plain
     * SpeedResult.LoadSpeedResult may be stored.
     */
    public void setDownloadSpeedResult(SpeedResult.LoadSpeedResult downloadSpeedResult) {
        this.downloadSpeedResult = downloadSpeedResult;
    }

    public void setUploadSpeedResult(SpeedResult.LoadSpeedResult uploadSpeedResult) {
        this.uploadSpeedResult = uploadSpeedResult;
    }

    /**
     * The phase result that a running test fills in.
     */
    public static class LoadSpeedResult extends SpeedResult.LoadSpeedResult {
        /**
         * Starts as an empty list; setSpeedValues keeps the given list itself rather than a copy,
         * and may replace it with null.
         */
        private List<SpeedValueBean> speedValues = new ArrayList<>();

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setSpeedValues(List<SpeedValueBean> speedValues) {
            this.speedValues = speedValues;
        }
    }
}
