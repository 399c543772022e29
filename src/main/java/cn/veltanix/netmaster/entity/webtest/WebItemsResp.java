/*
 * Response wrapper that adds a list of WebItem entries to the fields of BaseResp; getData hands
 * back that same list typed as Collection<? extends WebItem>, so callers can read it but cannot
 * add elements through that reference.
 */
package cn.veltanix.netmaster.entity.webtest;

import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.webtest.WebItem;

import java.util.Collection;
import java.util.List;

public class WebItemsResp extends BaseResp {
    private List<WebItem> data;//网页测试活动，需要被测试人详细测试项目数据

    public Collection<? extends WebItem> getData() {
        return data;
    }

    public void setData(List<WebItem> data) {
        this.data = data;
    }
}
