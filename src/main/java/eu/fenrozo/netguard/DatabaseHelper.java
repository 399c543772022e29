package eu.fenrozo.netguard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The access log of the capture: one row per connection the VPN saw (time in ms, uid).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "netguard.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, uid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps only the rows of one session: those before start and, with a stop above 0, those
     * after stop are deleted.
     */
    public void cleanupLog(long start, long stop) {
        getWritableDatabase().delete("log", "time < ? OR (CAST(? AS INTEGER) > 0 AND time > ?)",
                new String[]{String.valueOf(start), String.valueOf(stop), String.valueOf(stop)});
    }

    /**
     * Deletes the rows of the apps that are not logged: every uid but the captured app's.
     */
    public void clearNoLog(int uid) {
        getWritableDatabase().delete("log", "uid <> ?", new String[]{String.valueOf(uid)});
    }
}
