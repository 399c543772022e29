package com.huawei.hwbest.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.manager.TestManager;

/**
 * Reads and writes one result table of SpeedProProvider through the ContentResolver. Rows are
 * stored under the id of the current test (TestManager.getTestId).
 */
abstract class ResultProvider {
    private static final String AUTHORITY = "com.huawei.hwbest.sdk";
    private static final String[] COLUMNS = {BaseColumns._ID, SpeedProDbHelper.COLUMN_DATA,
            SpeedProDbHelper.COLUMN_TEST_ID};

    private final ContentResolver resolver;
    private final Uri uri;

    ResultProvider(Context context, String table) {
        resolver = context.getContentResolver();
        uri = Uri.parse("content://" + AUTHORITY + "/" + table + "/");
    }

    /**
     * All rows, columns _id, JSON and test id, in the given order.
     */
    public Cursor query(String sortOrder) {
        return resolver.query(uri, COLUMNS, null, null, sortOrder);
    }

    protected void insertResult(Object result) {
        ContentValues values = new ContentValues();
        values.put(SpeedProDbHelper.COLUMN_DATA, GsonProvider.getGson().toJson(result));
        values.put(SpeedProDbHelper.COLUMN_TEST_ID, TestManager.getInstance().getTestId());
        resolver.insert(uri, values);
    }

    protected boolean hasTest(long testId) {
        try (Cursor cursor = resolver.query(uri, COLUMNS, SpeedProDbHelper.COLUMN_TEST_ID + "=?",
                new String[]{String.valueOf(testId)}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }
}
