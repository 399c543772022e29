/*
 * Response of the request for the video test file list: the BaseResp fields, a list of
 * VideoInfoNew entries and a Ratio of per-source weights.
 */
package com.huawei.hwbest.entity;

import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;

import java.util.List;

/**
 * 获取视频测速文件列表接口返回结果
 */
public class DyVideoResp extends BaseResp {
    /**
     * Starts as a Ratio with weights 2, 1 and 1, so getRatio is non-null unless setRatio was given
     * null.
     */
    private Ratio ratio = new Ratio();
    private List<VideoInfoNew> data;

    public List<VideoInfoNew> getData() {
        return data;
    }

    public Ratio getRatio() {
        return ratio;
    }

    public void setData(List<VideoInfoNew> data) {
        this.data = data;
    }

    public void setRatio(Ratio ratio) {
        this.ratio = ratio;
    }

    /**
     * Public fields with no accessors; only these defaults are set here.
     */
    public static class Ratio {
        public int dyVideo = 2;
        public int ksVideo = 1;
        public int xgVideo = 1;
    }
}
