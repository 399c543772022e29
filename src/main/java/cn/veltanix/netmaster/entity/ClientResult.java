/*
 * Serializable record of one client's download, upload and delay figures, keyed by bssid and
 * client id.
 */
package cn.veltanix.netmaster.entity;

import java.io.Serializable;

public class ClientResult implements Serializable {
    public String bssid;
    public String clientId;
    public double download; // 下载
    public double upload;
    public double delay;
}
