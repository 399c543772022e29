/*
 * Response carrying a list of VideoInfoNew entries in data, alongside the inherited code and
 * message.
 */
package cn.veltanix.netmaster.entity.videotest;

import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;

import java.util.List;

public class VideoResp extends BaseResp {
    public List<VideoInfoNew> data;
}
