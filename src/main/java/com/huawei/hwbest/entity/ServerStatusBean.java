/*
 * Server status response: the BaseResp fields plus a DataBean holding a status code, a message,
 * start and end times as text, and an integer version.
 */
package com.huawei.hwbest.entity;

import cn.veltanix.netmaster.entity.BaseResp;

public class ServerStatusBean extends BaseResp {

    /**
     * Null until setData is called, so callers must check it before reading the status.
     */
    private DataBean data;

    public DataBean getData() {
        return this.data;
    }

    public void setData(final DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be built on its own without an enclosing response. Its fields
     * take Java defaults (0 or null) until set.
     */
    public static class DataBean {
        private int serverStatus;
        private String serverMessage;
        /**
         * Kept as text; this class does not parse or check the time values.
         */
        private String startTime;
        private String endTime;
        /**
         * Stored as an int and never compared with anything here.
         */
        private int version;

        public String getEndTime() {
            return this.endTime;
        }

        public String getServerMessage() {
            return this.serverMessage;
        }

        public int getServerStatus() {
            return this.serverStatus;
        }

        public String getStartTime() {
            return this.startTime;
        }

        public int getVersion() {
            return this.version;
        }

        public void setEndTime(final String endTime) {
            this.endTime = endTime;
        }

        public void setServerMessage(final String serverMessage) {
            this.serverMessage = serverMessage;
        }

        public void setServerStatus(final int serverStatus) {
            this.serverStatus = serverStatus;
        }

        public void setStartTime(final String startTime) {
            this.startTime = startTime;
        }

        public void setVersion(final int version) {
            this.version = version;
        }
    }

}
