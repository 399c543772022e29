/*
 * Builds and serves the ordered list of videos for the short-video test. queryDyVideoList fetches
 * the catalogue over HTTP, and setDyVideoInfoList groups it by type in dyMap with per-type counts
 * from the response ratio. getNextDyVideo builds testList lazily from those groups, in repeat or
 * single mode, and hands out entries by advancing dyIndex. reset discards testList so the next
 * call rebuilds and reshuffles it, and may also rewind the index.
 */
package com.huawei.hwbest.manager;

import android.util.Log;

import com.google.gson.Gson;
import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.analyze.ActionCall;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import com.huawei.hwbest.entity.DyVideoResp;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import com.huawei.hwbest.setting.SettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DyVideoSourceManager {
    private static final AppLogger LOG = new AppLogger("DyVideoSourceManager");
    private static DyVideoSourceManager instance;
    /**
     * Position of the next entry to hand out; kept across list rebuilds unless reset rewinds it.
     */
    private int dyIndex;
    private List<VideoInfoNew> testList;
    /**
     * Per-type counts taken from the response ratio; they keep their old values when a response
     * has no data.
     */
    private int dyCount;
    private int ksCount;
    private int xgCount;

    /**
     * Videos grouped by their type string; cleared and refilled by every setDyVideoInfoList call.
     */
    private Map<String, List<VideoInfoNew>> dyMap = new HashMap<>();

    private DyVideoSourceManager() {

    }

    /**
     * Examples with count 5: a 3-item list is shuffled and 2 of its own items are appended, so the
     * list in dyMap grows to 5 with repeats, and all 5 go to testList. A 5-item list is copied as
     * it is, and an 8-item list is shuffled and its first 5 taken. A null list adds nothing.
     */
    private void checkCountAndFill(List<VideoInfoNew> list, int count) {
        if (list == null) {
            return;
        }
        if (list.size() < count) { //如果当前A数量小于需要的数量
            randomNtoList(list, list, count - list.size());
            testList.addAll(list);
        } else if (list.size() == count) { //如果当前A数量等于需要的数量
            testList.addAll(list);
        } else { //如果当前A数量大于需要的数量, 则从A中获取count个不重复数据
            randomNtoList(testList, list, count);
        }
    }



    private void createRepeatTestData() {
        List<VideoInfoNew> dylist = dyMap.get("dy");
        List<VideoInfoNew> kslist = dyMap.get("ks");
        List<VideoInfoNew> xglist = dyMap.get("xg");
        // With only one of the "dy" and "ks" lists present, ten videos are taken from it. With
        // both, two rounds follow the ratio in "dy", "ks", "xg" order, and a missing "xg" list is
        // skipped. A short list has already grown to its count in the first round, so the second
        // round copies it again.
        if ((dylist == null) || (kslist == null)) {
            List<VideoInfoNew> list = dylist != null ? dylist : kslist;
            checkCountAndFill(list, 10);
        } else {
            checkCountAndFill(dylist, dyCount);
            checkCountAndFill(kslist, ksCount);
            checkCountAndFill(xglist, xgCount);

            checkCountAndFill(dylist, dyCount);
            checkCountAndFill(kslist, ksCount);
            checkCountAndFill(xglist, xgCount);
        }
    }

    private void createSingleTestData() {
        List<VideoInfoNew> dylist = dyMap.get("dy");
        List<VideoInfoNew> kslist = dyMap.get("ks");
        List<VideoInfoNew> xglist = dyMap.get("xg");

        // Single mode: nothing when both "dy" and "ks" are missing, five from whichever one
        // exists, otherwise one round by ratio.
        if ((dylist == null) && (kslist == null)) {
            return;
        } else if ((dylist == null) || (kslist == null)) {
            List<VideoInfoNew> list = dylist != null ? dylist : kslist;
            checkCountAndFill(list, 5);
        } else {
            checkCountAndFill(dylist, dyCount);
            checkCountAndFill(kslist, ksCount);
            checkCountAndFill(xglist, xgCount);
        }

    }

    private void createTestData() {
        // Built once per reset; the repeat setting is read only at build time.
        if (testList == null) {
            testList = new ArrayList<>();
            if (SettingManager.getInstance().isRepeatMode()) {
                createRepeatTestData();
            } else {
                createSingleTestData();
            }
            LOG.debug("test dy list:" + new Gson().toJson(testList));
        }
    }

    public static DyVideoSourceManager getInstance() {
        if (instance == null) {
            instance = new DyVideoSourceManager();
        }
        return instance;
    }

    /**
     * 打乱list后取前num个加入inlist
     * @param inlist 目标列表
     * @param list 来源列表
     * @param num 数量
     */
    private void randomNtoList(List<VideoInfoNew> inlist, List<VideoInfoNew> list, int num) {
        // Shuffles the source in place, which reorders the list held in dyMap; num must not exceed
        // list.size(), or get throws IndexOutOfBoundsException.
        Collections.shuffle(list);
        for (int i = 0; i < num; i++) {
            LOG.debug("random num is " + i + " bound 0-" + list.size());
            inlist.add(list.get(i));
        }
    }

    public VideoInfoNew getNextDyVideo() {
        // Null until a non-empty catalogue has been set.
        if (dyMap.size() == 0) {
            return null;
        }
        createTestData();
        // Example: with a recycle count of 2, at most 2 * 5 = 10 entries are served, even if
        // testList is longer.
        if ((testList.size() > 0) && (dyIndex < testList.size()) && (dyIndex < (TestManager.getInstance().getRecyleCount() * 5))) {
            return testList.get(dyIndex++);
        }
        return null;
    }


    /**
     * 查询短视频列表
     */
    public void queryDyVideoList(final ActionCall call) {
        HttpClient.get("/dyVideo/getDyVideo", null, DyVideoResp.class, new HttpCallback<DyVideoResp>() {
            @Override
            public void fail(HttpFail fail) {
                Log.e("setDyVideoInfoList", "get dy error");
                LOG.info("get dyVideo list fail");
                // On failure the catalogue is cleared, so getNextDyVideo returns null. In both
                // paths the caller's callback runs only after dyMap has been updated.
                setDyVideoInfoList(null);
                call.call();
            }

            @Override
            public void call(DyVideoResp response) {
                Log.e("setDyVideoInfoList", GsonProvider.getGson().toJson(response));
                setDyVideoInfoList(response);
                call.call();
            }

        });
    }


    /**
     * 重置测试数据
     *
     * @param recycleMode recycle模式
     */
    public void reset(int recycleMode) {
        // The index is rewound outside repeat mode or when recycleMode is 2; otherwise the next
        // round continues into the rebuilt list from the old position. testList is dropped in
        // every case.
        if (!SettingManager.getInstance().isRepeatMode() || recycleMode == 2) {
            //重置初始查询数据
            dyIndex = 0;
        }
        testList = null;
    }


    /**
     * 设置短视频列表
     * @param resp 短视频
     */
    public void setDyVideoInfoList(DyVideoResp resp) {
        // Cleared first, so a null or empty response leaves no videos at all.
        dyMap.clear();
        if ((resp == null) || (resp.getData() == null) || (resp.getData().size() <= 0)) {
            return;
        }
        Log.e("setDyVideoInfoList", "" + resp.getData().size());
        dyCount = resp.getRatio().dyVideo;
        ksCount = resp.getRatio().ksVideo;
        xgCount = resp.getRatio().xgVideo;
        for (VideoInfoNew vinfo : resp.getData()) {
            // Entries without a type are filed under "ks".
            if (StringUtil.isEmpty(vinfo.getType())) {
                vinfo.setType("ks");
            }
            List<VideoInfoNew> vlist = dyMap.get(vinfo.getType());
            if (vlist == null) {
                vlist = new ArrayList<>();
                dyMap.put(vinfo.getType(), vlist);
            }
            vlist.add(vinfo);
        }

    }


}
