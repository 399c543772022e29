/*
 * Serializable holder for one float download speed reading; VideoTestResults keeps these in its
 * result list.
 */
package cn.veltanix.netmaster.entity.videotest;

import java.io.Serializable;

//回传回来的视频测试结果
public class VideoTestResult implements Serializable {
    private float downloadSpeed;    //下载速度


    public float getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(float downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }
}
