/*
 * Keeps one process-wide SQLite helper for netmaster.db that creates the speed-test, server and
 * traffic tables and shares a single writable connection among callers. Callers pair each
 * openDatabase with a closeDatabase. A counter tracks the open calls, and the connection is closed
 * only when that count returns to zero. Both methods are synchronized on the helper, so the
 * counter and the cached database change together.
 */
package cn.veltanix.netmaster.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class DataHelper extends SQLiteOpenHelper implements Serializable {
	private static final long serialVersionUID = 3L;
	public static final String LOG_TAG = "DataHelper";
	
    // 默认版本
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "netmaster.db";

    // 打开的数据对象
    private SQLiteDatabase database;
    
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; for example, two opens and
     * then one close leave 1, and the connection stays open.
     */
    private AtomicInteger dbOpenCount = new AtomicInteger();
	
	private static DataHelper mInstance;
	/**
	 * Builds the singleton lazily under the class lock; the context from the first call is the one
	 * used, and later contexts are ignored.
	 */
	public static synchronized DataHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataHelper(context);
		}
		return mInstance;
	}
	
	private DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public synchronized  SQLiteDatabase openDatabase()
	{
		// First open: fetches the writable connection, starts the count at 1 and turns on
		// write-ahead logging, which lets readers run alongside a writer.
		if ((database == null)) 
        {
            database = getWritableDatabase();
            dbOpenCount.set(1);
            database.enableWriteAheadLogging();
        }
        else
        {
            int openCount = dbOpenCount.incrementAndGet();
            // A count that reaches 1 here means it stood at 0 while a connection was still cached,
            // so the connection is fetched again.
            if (openCount == 1)
            {
            	database = getWritableDatabase();
            	database.enableWriteAheadLogging();
            }
        }
			
        return database;
	}
	
	
	public synchronized void closeDatabase()
	{
		// A close with nothing open resets the count to 0 instead of letting it go negative.
		if (database == null)
        {
            dbOpenCount.set(0);
        }
        else
        {
            int openCount = dbOpenCount.decrementAndGet();
            // Only the last matching close shuts the connection; clearing the field sends the next
            // open down the first-open branch.
            if (openCount == 0)
            {
                database.close();
                database = null;
            }
        }
	}

	/**
	 * Runs when the database file is first created and builds all three tables from one reused
	 * buffer, which is emptied between statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// table t_speedtest
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE [t_speedtest] (");
		sql.append("[_id] INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("[test_id] TEXT,");
		sql.append("[userid] TEXT,");
		sql.append("[datetime] LONG,");
		sql.append("[ip] TEXT,");
		sql.append("[latitude] DOUBLE,");
		sql.append("[longitude] DOUBLE,");
		sql.append("[address] TEXT,");
		sql.append("[access_type] TEXT,");
		sql.append("[access_isp] TEXT,");
		sql.append("[download_speed] DOUBLE,");
		sql.append("[upload_speed] DOUBLE,");
		sql.append("[loss] TEXT,");
		sql.append("[delay] DOUBLE,");
		sql.append("[avg_area] DOUBLE,");
		sql.append("[avg_isp] DOUBLE,");
		sql.append("[rate] INTEGER,");
		sql.append("[access_city] TEXT,");
		sql.append("[phone_model] TEXT,");
		sql.append("[traffic] LONG,");
		sql.append("[wifiAp] TEXT,");
		sql.append("[ssid] TEXT,");
		sql.append("[detectServerList] TEXT)");
		database.execSQL(sql.toString());
		
		//table t_servers
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE [t_servers] (");
		sql.append("[_id] INTEGER PRIMARY KEY AUTOINCREMENT,");
		// rid, dlurl and upurl are UNIQUE NOT NULL, so inserting a duplicate or missing value
		// fails for that row.
		sql.append("[rid] LONG UNIQUE NOT NULL,");
		sql.append("[ip] TEXT,");
		sql.append("[ispPinyin] TEXT,");
		sql.append("[ispCn] TEXT,");
		sql.append("[dlurl] TEXT UNIQUE NOT NULL,");
		sql.append("[upurl] TEXT UNIQUE NOT NULL,");
		sql.append("[area] TEXT,");
		sql.append("[partition] TEXT)");
		database.execSQL(sql.toString());
		
		//table t_traffic
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE [t_traffic] ( ");
		sql.append("[_id] INTEGER PRIMARY KEY AUTOINCREMENT,");
		// One row per month, because month must be unique.
		sql.append("[month] INTEGER UNIQUE NOT NULL,");
		sql.append("[wifi] LONG,");
		sql.append("[mobile] LONG,");
		sql.append("[lastrx] LONG,");
		sql.append("[lasttx] LONG)");
		database.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Chooses upgrade steps by the version being left; while DATABASE_VERSION is 1, no upgrade
        // is triggered.
        switch (oldVersion)
        {
            case 1:
                updateFromVersionOne(db);
                break;
            default:
                break;
        }
	}

	private void updateFromVersionOne(SQLiteDatabase db) {
    }
}
