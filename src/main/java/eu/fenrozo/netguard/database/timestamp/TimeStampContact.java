/*
 * Runs all SQL for the time table: it creates the table and inserts, updates, deletes and reads
 * TimeStampBean rows keyed by the sid column. Each public method asks the given helper for a
 * readable or writable database and runs one statement. Beans become ContentValues on the way in
 * and are rebuilt from cursors on the way out. Because sid has no unique constraint, several rows
 * can share one sid, and the sid-based methods act on all of them, or on the first row returned
 * when reading a single bean.
 */
package eu.fenrozo.netguard.database.timestamp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.fenrozo.netguard.database.bean.TimeStampBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class TimeStampContact {
    public static final String TAG = "TimeStampContact";
    public static final String TABLE_NAME = "time";

    /**
     * These are the columns every query returns; _ID is left out, so beans never carry the row id.
     */
    private static final String[] AVAILABLE_PROJECTION = {
            TimeStampColumns.SID,
            TimeStampColumns.STARTTIMESTAMP,
            TimeStampColumns.STOPTIMESTAMP,
    };

    /**
     * Timestamps are stored as TEXT, so any SQL ordering or comparison on them follows string
     * order rather than numeric order.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + "("
            + TimeStampColumns._ID + " INTEGER PRIMARY KEY,"

            + TimeStampColumns.SID + " TEXT,"
            + TimeStampColumns.STARTTIMESTAMP + " TEXT,"
            + TimeStampColumns.STOPTIMESTAMP + " TEXT"
            + ")";


    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;




    private static void checkColumns(String[] projection) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> contactColumns = new HashSet<String>(Arrays.asList(AVAILABLE_PROJECTION));
            if (!contactColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("TimeStampContactcheckColumns()-> Unknown columns in projection");
            }
        }
    }


    public static void clear(SQLiteOpenHelper dbHelper) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // A null where clause deletes every row but keeps the table itself.
        writableDatabase.delete(TABLE_NAME,null,null);
    }

    public static void delete(SQLiteOpenHelper dbHelper, String mSid) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // The sid is bound as a parameter and needs no escaping, and every row with that sid is
        // deleted.
        writableDatabase.delete(TABLE_NAME,TimeStampColumns.SID +" =? ",new String[]{mSid});

    }

    /**
     * Columns are found by name, which relies on a cursor built with AVAILABLE_PROJECTION that is
     * already positioned on a row.
     */
    private static TimeStampBean getTimeStampFromCursor(Cursor cursor){
        TimeStampBean contactsBean= new TimeStampBean();
        contactsBean.sid = cursor.getString(cursor.getColumnIndex(TimeStampColumns.SID));
        contactsBean.starttimestamp = cursor.getString(cursor.getColumnIndex(TimeStampColumns.STARTTIMESTAMP));
        contactsBean.stoptimestamp = cursor.getString(cursor.getColumnIndex(TimeStampColumns.STOPTIMESTAMP));

        return contactsBean;
    }




    public static void insert(SQLiteOpenHelper dbHelper, TimeStampBean contactsBean) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // No _ID is supplied, so SQLite assigns the next row id, and inserting the same sid twice
        // yields two rows.
        writableDatabase.insert(TABLE_NAME,null,toContentValues(contactsBean));

    }

    public static void insertOrReplace(SQLiteOpenHelper dbHelper, TimeStampBean contactsBean) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // CONFLICT_REPLACE deletes any row the new values would clash with on a constraint before
        // inserting. The only such constraint here is the _ID primary key, which toContentValues
        // leaves unset.
        writableDatabase.insertWithOnConflict(TABLE_NAME,null,toContentValues(contactsBean),SQLiteDatabase.CONFLICT_REPLACE);

    }

    public static boolean isExist(SQLiteOpenHelper dbHelper, String sid) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

        Cursor query = readableDatabase.query(TABLE_NAME, AVAILABLE_PROJECTION, TimeStampColumns.SID +" =? ", new String[]{sid}, null, null, null);
        // Existence is decided by moveToFirst alone, without reading any column, and the cursor is
        // closed on both paths before returning.
        if(query.moveToFirst()){
            Log.d(TAG,"缓存存在");
            query.close();
            return true;
        }
        Log.d(TAG,"缓存不存在");
        query.close();

        return false;
    }

    public static List<TimeStampBean> query(SQLiteOpenHelper dbHelper) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // With no selection and no ordering, rows come back in whatever order SQLite scans them.
        Cursor cursor = readableDatabase.query(TABLE_NAME,AVAILABLE_PROJECTION, null,null,null,null,null,null);
        List<TimeStampBean> list= new ArrayList<>();
        // Starting before the first row, moveToNext visits each row once, and an empty table
        // leaves the list empty.
        while (cursor.moveToNext()){
            TimeStampBean timeStampFromCursor = getTimeStampFromCursor(cursor);
            list.add(timeStampFromCursor);
        }

        cursor.close();
        return list;
    }

    private static ContentValues toContentValues(TimeStampBean contactBean) {
        ContentValues contentValues= new ContentValues();
        contentValues.put(TimeStampColumns.SID,contactBean.sid);
        contentValues.put(TimeStampColumns.STARTTIMESTAMP,contactBean.starttimestamp);
        contentValues.put(TimeStampColumns.STOPTIMESTAMP,contactBean.stoptimestamp);
        return contentValues;
    }





    /**
     * Only sid and stop are written, so update keeps the stored start. For example, a row with
     * start 100 and stop 200, updated from a bean with start 150 and stop 300, ends with start 100
     * and stop 300.
     */
    private static ContentValues toUpdateContentValues(TimeStampBean contactsBean) {
        ContentValues contentValues= new ContentValues();
        contentValues.put(TimeStampColumns.SID,contactsBean.sid);
        contentValues.put(TimeStampColumns.STOPTIMESTAMP,contactsBean.stoptimestamp);
        return contentValues;
    }

    public static void update(SQLiteOpenHelper dbHelper, TimeStampBean timestamp) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // Every row whose sid equals the bean's sid is changed, and a sid with no row changes
        // nothing and raises no error.
        writableDatabase.update(TABLE_NAME,toUpdateContentValues(timestamp),TimeStampColumns.SID +" =? ",new String[]{timestamp.sid});

    }

    public static TimeStampBean query(SQLiteOpenHelper dbHelper, String sid) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // When several rows share the sid, the first row the cursor yields is the one returned.
        Cursor cursor = readableDatabase.query(TABLE_NAME,AVAILABLE_PROJECTION,TimeStampColumns.SID +" =? ",new String[]{sid},null,null,null,null);
        TimeStampBean timeStampFromCursor = null;
        if(cursor!=null){
            // No matching row leaves the result null
            if (cursor.moveToFirst()){
                timeStampFromCursor = getTimeStampFromCursor(cursor);
            }
            cursor.close();
        }

        return timeStampFromCursor;
    }
}
