/*
 * Keeps an in-memory history of test runs, keyed by test id, and rebuilds it from the content
 * providers. `init` creates one entry per collector row, attaches video, dy video, speed, web and
 * game rows by the test id in cursor column 2 (with JSON in column 1), scores each entry and flags
 * low-MOS indexes for diagnosis. `addHistoryResult` merges a live result into the current test's
 * entry and returns a separate object holding only that call's data. Entries live both in a
 * descending `TreeMap` for lookup and in a list sorted newest-first for display. One listener is
 * told of clears and additions.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.database.Cursor;

import com.huawei.hwbest.analyze.experience.ExperIndexType;
import com.huawei.hwbest.analyze.experience.ExperParams;
import com.huawei.hwbest.analyze.experience.ExperScoreCalc;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.result.DiagnoiseResultBean;
import com.huawei.hwbest.entity.result.GameProResp;
import com.huawei.hwbest.entity.result.HistoryListResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.entity.videotest.DyVideoTestResults;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.entity.webtest.WebTestResults;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.provider.CollectorResultProvider;
import com.huawei.hwbest.provider.DyVideoProvider;
import com.huawei.hwbest.provider.GameResultProvider;
import com.huawei.hwbest.provider.SpeedProvider;
import com.huawei.hwbest.provider.VideoProvider;
import com.huawei.hwbest.provider.WebProvider;
import com.huawei.hwbest.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HistoryManager {
    private static final AppLogger LOG = new AppLogger("HistoryManager");
    /**
     * MOS threshold; an index whose minimum MOS is below 4.5 is flagged for diagnosis.
     */
    private static final float MOS_SCORE = 4.5f;
    /**
     * Index of the web minimum MOS in `getWebRes()`.
     */
    private static final int NUM5 = 5;
    /**
     * Index of the speed score in `getSpeedRes()`.
     */
    private static final int TEST_ID_TWO = 2;
    private static final int TEST_ID_THREE = 3;
    private static final int NET_WORK_TYPE = 2;
    /**
     * Index of the minimum MOS in the video and dy video result arrays.
     */
    private static final int NUM4 = 4;
    private static HistoryManager instance;
    /**
     * Holds every loaded test, including ones with only collector data; the list below holds only
     * scored ones.
     */
    private Map<Long, HistoryListResult> map;
    /**
     * Kept sorted by descending test id so index 0 is the largest id; `null` until the first
     * `add`.
     */
    private List<HistoryListResult> list;
    /**
     * Kept apart from the map and list; neither `init` nor `clearAndNotify` touches it.
     */
    private List<DiagnoiseResultBean> pingList;
    private OnResultChangeListener listener;

    private HistoryManager() {
    }

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * Re-sorts the whole list after each insert. Example: ids [9, 4] plus 7 become [9, 7, 4].
     */
    private void add(HistoryListResult result) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(result);
        Collections.sort(list, (o1, o2) -> o2.getTestId().compareTo(o1.getTestId()));
    }

    /**
     * 初始化历史
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Clearing first keeps a reload from duplicating entries; the listener is told before the
        // reload has finished.
        clearAndNotify();
        // 收集信息按_id降序
        Cursor collector = new CollectorResultProvider(context).query("_id desc");
        // Called after the clear, so an existing map is reused empty rather than rebuilt.
        initMap();
        // With no collector rows the map stays empty and no other table is read.
        if (collector == null || !collector.moveToFirst()) {
            if (collector != null) {
                collector.close();
            }
            return;
        }
        do {
            // Column 2 holds the test id and column 1 the JSON; the other tables are read with the
            // same layout.
            long testId = collector.getLong(2);
            HistoryListResult res = new HistoryListResult();
            res.setTestId(testId);
            map.put(testId, res);
            String json = collector.getString(1);
            res.setCollectorResults(GsonProvider.getGson().fromJson(json, CollectorResults.class));
        } while (collector.moveToNext());
        collector.close();
        Cursor video = new VideoProvider(context).query("_id desc");
        // 视频
        if (video != null && video.moveToFirst()) {
            do {
                long testId = video.getLong(2);
                // Video rows are appended, so one test can hold several video results.
                map.get(testId).addVideo(GsonProvider.getGson().fromJson(video.getString(1),
                    VideoTestResults.class));
            } while (video.moveToNext());
        }
        if (video != null) {
            video.close();
        }

        // Must run after the collector loop, since every lookup there expects a map entry for the
        // row's test id.
        mapAdd(context);

        for (HistoryListResult hlr : map.values()) {
            // Entries with only collector data stay reachable through `getHisByTestId` but are not
            // added to the displayed list.
            if (hlr.getWebList() != null || hlr.getVideoList() != null || hlr.getSpeedList() != null
                || hlr.getGame() != null || hlr.getDyResults() != null) {
                calcExperienceLevelScore(hlr);
                for (ExperParams paramTemp : hlr.getSingleExperLevels()) {
                    switch (paramTemp.getType()) {
                        case WEB:
                            // Example: a web index with minMos 4.2 is flagged; one at exactly 4.5
                            // is not.
                            if (paramTemp.getLevel() != null && paramTemp.getMinMos() < MOS_SCORE) {
                                paramTemp.getLevel().setDiagnosis(true);
                            }
                            break;
                        case VIDEO:
                            if (paramTemp.getLevel() != null && paramTemp.getMinMos() < MOS_SCORE) {
                                paramTemp.getLevel().setDiagnosis(true);
                            }
                            break;
                        case DY_VIDEO:
                            // DY_VIDEO compares the entry's own dy minimum MOS, not the value
                            // stored in the parameter.
                            if (paramTemp.getLevel() != null && hlr.getDyResults().getMinimumMos() <
                                MOS_SCORE) {
                                paramTemp.getLevel().setDiagnosis(true);
                            }
                            break;

                        default:
                            break;
                    }
                }
                add(hlr);
            }
        }
    }

    /**
     * 清空所有检测记录
     */
    public void clearAndNotify() {
        // Clears in place, so callers holding the list from `getHistory` see it empty.
        if (map != null) {
            map.clear();
        }
        if (list != null) {
            list.clear();
        }
        if (listener != null) {
            listener.onResultChange();
        }
    }

    /**
     * 得到历史记录
     *
     * @return 历史记录
     */
    public List<HistoryListResult> getHistory() {
        // Returns the live internal list, not a copy; it is `null` before the first `add`.
        return list;
    }

    /**
     * 根据历史Id 得到历史结果数据
     *
     * @param historyId 历史结果Id
     * @return 该结果的详细数据
     */
    public HistoryListResult getHisByTestId(long historyId) {
        // An empty object is returned only when nothing was ever loaded; once the map exists, an
        // unknown id gives `null`.
        if (map != null) {
            return map.get(historyId);
        } else {
            return new HistoryListResult();
        }
    }

    /**
     * 得到最近一条结果
     *
     * @return 最近一条结果
     */
    public HistoryListResult getLasted() {
        if (list == null || list.size() == 0) {
            return null;
        }
        // Index 0 holds the largest test id because `add` sorts in descending order.
        return list.get(0);
    }

    private void initMap() {
        if (map == null) {
            // Reversed comparator, so iterating `values()` in `init` visits the largest test id
            // first.
            map = new TreeMap<>((o1, o2) -> o2.compareTo(o1));
        }
    }

    private void mapAdd(Context context) {
        // Rows arrive in descending `_id` order; for the `set` calls (dy video, game), the last
        // row applied is the one with the smallest `_id`, while speed and web rows are all
        // appended.
        Cursor cursor = new DyVideoProvider(context).query("_id desc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long testId = cursor.getLong(2);
                map.get(testId).setDyVideo(GsonProvider.getGson().fromJson(cursor.getString
                    (1), DyVideoTestResults.class));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = new SpeedProvider(context).query("_id desc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long testId = cursor.getLong(2);
                map.get(testId).addSpeed(GsonProvider.getGson().fromJson(cursor.getString
                    (1), SpeedTestResults.class));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = new WebProvider(context).query("_id desc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long testId = cursor.getLong(2);
                map.get(testId).addWeb(GsonProvider.getGson().fromJson(cursor.getString
                    (1), WebTestResults.class));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = new GameResultProvider(context).query("_id desc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long testId = cursor.getLong(2);
                map.get(testId).setGame(GsonProvider.getGson().fromJson(cursor.getString
                    (1), GameProResp.Data.Result.class));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 添加历史信息
     *
     * @param c       收集信息
     * @param videos  视频结果
     * @param web     网页结果
     * @param speed   测速结果
     * @param game    游戏结果
     * @param dyVideo dy视频结果
     * @param context 上下文
     * @return 带有本次检测结果的历史信息
     */
    public HistoryListResult addHistoryResult(CollectorResults c, List<VideoTestResults> videos,
        WebTestResults web, SpeedTestResults speed, GameProResp.Data.Result game,
        DyVideoTestResults dyVideo, Context context) {
        // Lets this method run even if `init` was never called.
        initMap();
        HistoryListResult hr = new HistoryListResult();
        // New results always go to the entry for `TestManager`'s current test id.
        HistoryListResult listRes = map.get(TestManager.getInstance().getTestId());
        if (listRes == null) {
            listRes = new HistoryListResult();
            listRes.setTestId(TestManager.getInstance().getTestId());
            // Goes into both the list and the map, so the new test is shown and can be looked up.
            add(listRes);
            map.put(TestManager.getInstance().getTestId(), listRes);
            listRes.setCollectorResults(c);
        }
        // `hr` takes its collector data from the stored entry, so the `c` argument is used only
        // when the entry is new.
        hr.setTestId(listRes.getTestId());
        hr.setCollectorResults(listRes.getCollectorResults());
        if (videos != null) {
            listRes.addVideos(videos);
            hr.addVideos(videos);
        }
        if (dyVideo != null) {
            listRes.setDyVideo(dyVideo);
            hr.setDyVideo(dyVideo);
        }
        // A web result is kept only when its URL list has at least one item.
        if (web != null && web.getUrlTestResList() != null && web.getUrlTestResList().size() > 0) {
            listRes.addWeb(web);
            hr.addWeb(web);
        }
        if (speed != null) {
            listRes.addSpeed(speed);
            hr.addSpeed(speed);
        }
        if (game != null) {
            listRes.setGame(game);
            hr.setGame(game);
        }
        // Both are rescored: the stored entry from everything gathered so far for this test, `hr`
        // from this call's data alone.
        calcExperienceLevelScore(listRes);
        calcExperienceLevelScore(hr);
        if (listener != null) {
            listener.onResultChange();
        }
        return hr;
    }

    private void calcExperienceLevelScore(HistoryListResult listRes) {
        try {
            List<ExperParams> paramsList = new ArrayList<>();
            // 未取到分值时沿用上一项的分值
            float tempScore = 0;
            if (!ListUtils.isEmpty(listRes.getVideoList())) {
                float[] videoRes = listRes.getVideoRes();
                tempScore = videoRes.length > 3 ? videoRes[3] : tempScore;
                LOG.info("add video exper info.");
                ExperParams expTemp = new ExperParams(ExperIndexType.VIDEO, tempScore);
                // Video and dy video keep their minimum MOS at index 4, web at index 5.
                if (videoRes.length > NUM4) {
                    expTemp.setMinMos(videoRes[NUM4]);
                }
                paramsList.add(expTemp);
            }

            // This branch adds two DY_VIDEO parameters; only the second carries a minimum MOS.
            if (!ListUtils.isEmpty(listRes.getDyVideoList())) {
                float[] dyVideoRes = listRes.getDyVideoRes();
                tempScore = dyVideoRes.length > 3 ? dyVideoRes[3] : tempScore;
                LOG.info("add dy video exper info.");
                paramsList.add(new ExperParams(ExperIndexType.DY_VIDEO,
                    tempScore));
                ExperParams expTemp = new ExperParams(ExperIndexType.DY_VIDEO, tempScore);
                if (dyVideoRes.length > NUM4) {
                    expTemp.setMinMos(dyVideoRes[NUM4]);
                }
                paramsList.add(expTemp);
            }

            if (!ListUtils.isEmpty(listRes.getWebList())) {
                float[] webRes = listRes.getWebRes();
                tempScore = webRes.length > 3 ? webRes[3]
                    : tempScore;
                LOG.info("add web exper info.");
                ExperParams expTemp = new ExperParams(ExperIndexType.WEB, tempScore);
                if (webRes.length > NUM5) {
                    expTemp.setMinMos(webRes[NUM5]);
                }
                paramsList.add(expTemp);
            }

            if (!ListUtils.isEmpty(listRes.getSpeedList())) {
                float[] speedRes = listRes.getSpeedRes();
                // Speed reads its score from index 2, not 3.
                tempScore = speedRes.length > TEST_ID_TWO ? speedRes[TEST_ID_TWO] : tempScore;
                LOG.info("add speed exper info.");
                paramsList.add(new ExperParams(ExperIndexType.SPEED, tempScore));
            }

            // A failed game result is skipped; otherwise its overall score serves as both score
            // and minimum MOS.
            if (listRes.getGame() != null && !listRes.getGame().isFailed()) {
                tempScore = listRes.getGame().getOverallScore();
                LOG.info("add game exper info.");
                ExperParams expTemp = new ExperParams(ExperIndexType.MOBILE_GAMES, tempScore);
                expTemp.setMinMos(tempScore);
                paramsList.add(expTemp);
            }

            // Adds a further DY_VIDEO parameter from the same dy array when dy results are
            // present.
            if (listRes.getDyResults() != null) {
                float[] dyVideoRes = listRes.getDyVideoRes();
                tempScore = dyVideoRes.length > 3 ? dyVideoRes[3] : tempScore;
                LOG.info("add dy exper info.");
                paramsList.add(new ExperParams(ExperIndexType.DY_VIDEO, tempScore));
            }
            ExperScoreCalc experScoreCalc = new ExperScoreCalc();
            listRes.setComplexExperLevel(experScoreCalc.calcExperScore(paramsList));
            listRes.setSingleExperLevels(paramsList);
            listRes.setShowExp(true);
        } catch (IllegalArgumentException e) {
            LOG.warn("get mos from every index error.", e.toString());
        }
    }

    /**
     * Only one listener is held; a new one replaces the old.
     */
    public void setListener(OnResultChangeListener listener) {
        this.listener = listener;
    }

    public void removeListenr() {
        this.listener = null;
    }

    /**
     * 添加PING
     *
     * @param bean 数据
     */
    public void addPing(DiagnoiseResultBean bean) {
        // Created lazily; entries build up for the life of the singleton because nothing here
        // removes them.
        if (pingList == null) {
            pingList = new ArrayList<>();
        }
        pingList.add(bean);
    }

    /**
     * 获取PING数据
     *
     * @return 历史PING数据
     */
    public List<DiagnoiseResultBean> getPingList() {
        return pingList;
    }

    public interface OnResultChangeListener {
        /**
         * 结果变化
         */
        void onResultChange();
    }
}
