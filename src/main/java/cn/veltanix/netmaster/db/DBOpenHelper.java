/*
 * Creates and opens the "multispeed" SQLite database, which holds one table pairing a JSON text
 * with a numeric test id; DBManager names the table and its columns through these public
 * constants.
 */
package cn.veltanix.netmaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "multispeed";
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "multi_speed";
    public static final String ID = "_id";
    public static final String TESTID = "testid";

    /**
     * SQLite does not enforce the varchar(1000) length, so longer JSON still fits.
     */
    private static final String CREATE_TABLE_SQL = "create table multi_speed (" +
            "_id integer primary key autoincrement, " +
            "result varchar(1000)," +
            "testid long)";

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
