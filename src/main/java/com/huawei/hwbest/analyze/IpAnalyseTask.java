/*
 * Collects one result per address in a list of IP addresses, then labels each hop as local network
 * or operator. analyze starts one QueryIspTask per address, passing the address's position.
 * Results come back through onSucceed, which is synchronized because every result is added to the
 * shared ipBeans list. When the number of results equals the number of addresses, and stop has not
 * been called, the list is sorted by level. setIsp then tags the list and it is passed to the
 * callback.
 */
package com.huawei.hwbest.analyze;

import cn.veltanix.netmaster.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IpAnalyseTask.
 */
public class IpAnalyseTask implements QueryIspTask.OnQueryIspCallback {

    /**
     * Position in a hop's data list that setIsp reads as the operator name.
     */
    private static final int NUM3 = 3;

    // ISP运营商对照表
    private static final String ISP = "电信、联通、移动、铁通、教育网、电信通、长城宽带、鹏博士宽带、有线宽带、八方电信、"
            + "科技网、BGP多线、中电华、中国长城互联网、方正宽带、歌华有线、京宽网络、广电网、阿里云、263网络通信、" +
            "百度云、世纪互联、腾讯云、中电飞华、北龙中网、CNNIC、油田宽带、华数、中国广电";

    private final List<String> ips;

    private final AnalyseCallback callback;

    private final List<IpBean> ipBeans;

    /**
     * Set by stop; it only blocks the final sort and callback, while results keep being added.
     */
    private boolean isStop;

    /**
     * IpAnalyseTask.
     *
     * @param ips      ips
     * @param callback 回调
     */
    public IpAnalyseTask(List<String> ips, AnalyseCallback callback) {
        this.ips = ips;
        this.callback = callback;
        ipBeans = new ArrayList<>();
    }

    /**
     * 分析.
     */
    public void analyze() {
        for (int i = 0; i < ips.size(); i++) {
            // Each task gets its position i and this object as its callback, so its result is
            // expected to arrive through onSucceed.
            new QueryIspTask(i, ips.get(i), this).run();
        }
    }

    @Override
    public synchronized void onSucceed(IpBean ipBean) {
        ipBeans.add(ipBean);
        // Completion is counted, not tracked by address: a missing result means no callback ever
        // fires. If stop runs before the last result arrives, the callback is skipped for good.
        if (ipBeans.size() == ips.size() && !isStop) {
            // Sorts ascending by level, so the hops are in path order before setIsp assigns local
            // or operator labels by position.
            Collections.sort(ipBeans, (o1, o2) -> o1.getLevel() - o2.getLevel());
            setIsp(ipBeans);
            callback.onAnalysed(ipBeans);
        }
    }

    /**
     * 识别数据.
     *
     * @param ipBeans 输入参数
     */
    public void setIsp(List<IpBean> ipBeans) {
        // 未找到运营商时全部视为本地局域网
        int index = ipBeans.size();
        // Finds the first hop whose data element 3 is non-empty and appears anywhere in the ISP
        // text; that hop's index splits the list. If no hop matches, index stays at the list size.
        for (int i = 0; i < ipBeans.size(); i++) {
            IpBean ipBean = ipBeans.get(i);
            if (ipBean.getData() != null && ipBean.getData().size() > NUM3 &&
                    !StringUtil.isEmpty(ipBean.getData().get(NUM3))
                    && ISP.contains(ipBean.getData().get(NUM3))) {
                index = i;
                break;
            }
        }
        // Hops before the split get type 0 and the local network label. The split hop and all
        // later hops get type 1 and element 3 as operator, or a fallback label if data is too
        // short. Example: a match at hop 2 of 5 makes hops 0–1 local and hops 2–4 operator.
        for (int i = 0; i < ipBeans.size(); i++) {
            IpBean ipBean = ipBeans.get(i);
            if (i < index) {
                // 判断为本地局域网
                ipBean.setType(0);
                ipBean.setOperator("本地局域网");
            } else {
                ipBean.setType(1);
                if (ipBean.getData() != null
                        && ipBean.getData().size() > NUM3) {
                    ipBean.setOperator(ipBean.getData().get(NUM3));
                } else {
                    ipBean.setOperator("其他");
                }
            }
        }
    }

    /**
     * Only sets the flag read in onSucceed; tasks already started are not cancelled.
     */
    public void stop() {
        this.isStop = true;
    }

    /**
     * AnalyseCallback.
     */
    public interface AnalyseCallback {
        /**
         * 分析完成.
         *
         * @param ipBeans ipBeans
         */
        void onAnalysed(List<IpBean> ipBeans);
    }
}
