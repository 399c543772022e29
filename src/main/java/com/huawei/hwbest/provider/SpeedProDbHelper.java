package com.huawei.hwbest.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind SpeedProProvider. Every table keeps one result per row: _id, the result as
 * JSON (column 1) and the id of the test it belongs to (column 2).
 */
public class SpeedProDbHelper extends SQLiteOpenHelper {
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_TEST_ID = "test_id";

    static final String[] TABLES = {"kqi_info", "kqi_result", "speedtest_server", "video_result",
            "vr_video_result", "speed_result", "web_result", "collector_result", "game_result",
            "dy_video_result"};

    public SpeedProDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DATA + " TEXT, " + COLUMN_TEST_ID + " INTEGER)");
        }
    }

    /**
     * Results are a cache of what was uploaded: an older schema is dropped and made anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
