/*
 * Serializable summary of one network's test: local download, upload and delay, a multi-client
 * download figure, and the ResultResp.Data rows.
 */
package cn.veltanix.netmaster.entity;

import java.io.Serializable;
import java.util.List;

public class MultiSpeedResult implements Serializable {

    public String ssid;
    public int apCount;
    public String bssid;
    public long testId;
    public int cnt;
    public double localDownload;
    public double localUpload;
    public double localDelay;
    public double multiDownload;
    /**
     * Reuses the nested row type from ResultResp rather than a separate class.
     */
    public List<ResultResp.Data> data;

}
