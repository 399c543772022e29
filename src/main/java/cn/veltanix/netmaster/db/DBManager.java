/*
 * A single shared instance stores MultiSpeedResult objects as Gson JSON text in the multi_speed
 * table and reads them back newest first, a page at a time. init must run with a Context before
 * insertResult or getList, because both use the helper it creates. Each row keeps the test id next
 * to the JSON so getList can page by it and skip rows whose id is not positive.
 */
package cn.veltanix.netmaster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.veltanix.netmaster.entity.MultiSpeedResult;
import cn.veltanix.netmaster.net.SpeedProGsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DB管理入口
 */

public class DBManager {
    private static DBManager instance;

    private DBOpenHelper helper;

    private DBManager() {
    }

    public static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public void init(Context context) {
        helper = new DBOpenHelper(context);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertResult(MultiSpeedResult result) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("result",
                SpeedProGsonHolder.getGson().toJson(result));
        values.put(DBOpenHelper.TESTID, result.testId);
        return db.insert(DBOpenHelper.TABLE_NAME, null, values);
    }

    public List<MultiSpeedResult> getList(long lastTime, int rows) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "";
        String[] selectionArgs = new String[]{};
        // A lastTime of zero or less means no filter, so the newest rows come back; for older
        // pages pass the testid of the last row already shown.
        if (lastTime > 0) {
            selection = String.format(Locale.getDefault(), "%s<?", DBOpenHelper.TESTID);
            selectionArgs = new String[]{String.valueOf(lastTime)};
        }
        // The limit rides on the order clause: rows=20 gives "_id desc limit 20", the 20 highest
        // ids that match.
        Cursor cursor = db.query(DBOpenHelper.TABLE_NAME, new String[]{DBOpenHelper.ID, "result", DBOpenHelper.TESTID}, selection, selectionArgs, null, null, String.format(Locale.US, "_id desc limit %d", rows));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    List<MultiSpeedResult> list = new ArrayList<>();
                    do {
                        // Column 2 is testid; rows with zero or negative ids are dropped, so a
                        // page can hold fewer than rows entries.
                        if (cursor.getLong(2) > 0) {//检测不含 非法数据
                            list.add(SpeedProGsonHolder.getGson().fromJson(cursor.getString(1), MultiSpeedResult.class));
                        }
                    } while (cursor.moveToNext());
                    return list;
                }
            } finally {
                cursor.close();
            }
        }
        // No matching rows gives null, not an empty list.
        return null;
    }
}
