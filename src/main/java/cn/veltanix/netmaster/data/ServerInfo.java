/*
 * Holds one speed-test server as plain fields behind getters and setters, with no checks: each
 * setter stores its argument as given, null included, and each getter returns it unchanged.
 * SpeedTestRequest.getServerList fills one instance for each element of the backend's servers
 * array.
 */
package cn.veltanix.netmaster.data;

/**
 * One speed-test server: its addresses, its provider and the region it serves.
 */
public class ServerInfo {
    private String id;
    private String ip;
    private String ispPinyin;
    private String ispCn;
    /**
     * Filled from the JSON key dlurl; urlUpload comes from upurl and serverName from name.
     */
    private String urlDownload;
    private String urlUpload;
    private String area;
    private String partition;
    private String serverName;
    /**
     * Public and without accessors, unlike the other fields; it stays false until some caller sets
     * it.
     */
    public boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIspPinyin() {
        return ispPinyin;
    }

    public void setIspPinyin(String ispPinyin) {
        this.ispPinyin = ispPinyin;
    }

    public String getIspCn() {
        return ispCn;
    }

    public void setIspCn(String ispCn) {
        this.ispCn = ispCn;
    }

    public String getUrlDownload() {
        return urlDownload;
    }

    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    public String getUrlUpload() {
        return urlUpload;
    }

    public void setUrlUpload(String urlUpload) {
        this.urlUpload = urlUpload;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
