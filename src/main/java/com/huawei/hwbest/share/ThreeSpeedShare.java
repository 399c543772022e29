/*
 * Keeps a history of ThreeSpeedResult records in the default SharedPreferences. Each result is
 * stored as JSON under "TSR_<taskId>", and "TSR_LIST" holds a JSON array of task ids, newest
 * first. saveThreeSpeed prepends the id and then writes the record, and getList walks the id array
 * to load the records in that order. delete and clearAll edit only the id array and leave the TSR_
 * records in place. initShare must run before any other instance method.
 */
package com.huawei.hwbest.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.entity.threespeed.ThreeSpeedResult;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ThreeSpeedShare {
    private static final String TSR_LIST = "TSR_LIST";
    private static final AppLogger LOG = new AppLogger(ThreeSpeedShare.class.getSimpleName());
    private static final String SAVE_TSR = "TSR_%s";
    private static ThreeSpeedShare speedShare;
    private SharedPreferences shp = null;
    
    private ThreeSpeedShare() {
    }
    
    /**
     * Inserts at index 0 without checking for duplicates, so saving task 7 twice lists 7 twice and
     * getList returns its result twice.
     */
    private void addTaskId(long taskId) {
        String taskList = shp.getString(TSR_LIST, "");
        List<Long> list;
        if (StringUtil.isEmpty(taskList)) {
            list = new ArrayList<>();
        } else {
            list = GsonProvider.getGson().fromJson(taskList, new TypeToken<List<Long>>() {
            }.getType());
        }
        list.add(0, taskId);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString(TSR_LIST, GsonProvider.getGson().toJson(list));
        if (!editor.commit()) {
            LOG.error("ThreeSpeedShare addTaskId failure." + taskId);
        }
    }
    
    
    /**
     * getInstance
     *
     * @return ThreeSpeedShare
     */
    public static ThreeSpeedShare getInstance() {
        if (speedShare == null) {
            speedShare = new ThreeSpeedShare();
        }
        return speedShare;
    }
    
    public void clearAll() {
        SharedPreferences.Editor editor = shp.edit();
        // Writing "" makes getList return null afterwards; the stored records themselves stay.
        editor.putString(TSR_LIST, "");
        if (!editor.commit()) {
            LOG.error("ThreeSpeedShare clearAll failure.");
        }
    }
    
    public void delete(long taskId) {
        String taskList = shp.getString(TSR_LIST, "");
        List<Long> list;
        if (StringUtil.isEmpty(taskList)) {
            list = new ArrayList<>();
        } else {
            list = GsonProvider.getGson().fromJson(taskList, new TypeToken<List<Long>>() {
            }.getType());
        }
        // Long.valueOf selects remove(Object), which deletes only the first entry equal to the id.
        // An absent id leaves the array unchanged, but it is still rewritten.
        list.remove(Long.valueOf(taskId));
        SharedPreferences.Editor editor = shp.edit();
        editor.putString(TSR_LIST, GsonProvider.getGson().toJson(list));
        if (!editor.commit()) {
            LOG.error("ThreeSpeedShare delete failure." + taskId);
        }
    }
    
    /**
     * Returns null when no array is stored or after clearAll. Ids whose TSR_ record is missing or
     * empty are skipped, so the result can be shorter than the id array.
     */
    public List<ThreeSpeedResult> getList() {
        String taskList = shp.getString(TSR_LIST, "");
        if (StringUtil.isEmpty(taskList)) {
            return null;
        }
        List<Long> taskIds = GsonProvider.getGson().fromJson(taskList, new TypeToken<List<Long>>() {
        }.getType());
        List<ThreeSpeedResult> threeSpeedResults = new ArrayList<>();
        for (Long taskId : taskIds) {
            String info = shp.getString(String.format(SAVE_TSR, taskId), "");
            if (StringUtil.isEmpty(info)) {
                continue;
            }
            ThreeSpeedResult threeSpeedResult =
                    GsonProvider.getGson().fromJson(info, ThreeSpeedResult.class);
            threeSpeedResults.add(threeSpeedResult);
        }
        return threeSpeedResults;
    }
    
    /**
     * initShare
     *
     * @param context Context
     */
    public void initShare(Context context) {
        if (shp == null) {
            shp = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
    
    public void saveThreeSpeed(long taskId, ThreeSpeedResult threeSpeedResult) {
        // The id is listed before the record is written, so a failed record commit leaves an id
        // that getList skips.
        addTaskId(taskId);
        SharedPreferences.Editor editor = shp.edit();
        
        String json = GsonProvider.getGson().toJson(threeSpeedResult);
        editor.putString(String.format(SAVE_TSR, taskId), json);
        if (!editor.commit()) {
            LOG.error("ThreeSpeedShare saveThreeSpeed failure." + taskId);
        }
    }
}
