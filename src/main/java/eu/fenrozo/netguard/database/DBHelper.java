/*
 * Opens the local SQLite file timestamp.db at schema version 1 and, when the file is first
 * created, builds the single table defined by TimeStampContact. TimeStampManager receives an
 * instance of this helper for all its reads and writes.
 */
package eu.fenrozo.netguard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.fenrozo.netguard.database.timestamp.TimeStampContact;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "timestamp.db";
    private static int DATABASE_VERSION = 1;
    public DBHelper(Context context) {
        // Passing null selects the default cursor factory, and the file is opened lazily on the
        // first readable or writable request.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(TimeStampContact.CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
