/*
 * Serves a local SQLite database of network test data through ContentProvider URIs. Each of ten
 * tables has a collection code ending in 1 and a single-row code ending in 2, and the tens digit
 * picks the table (kqi_info uses 1 and 2). query accepts all twenty codes and insert the ten
 * collection codes, while update and delete accept only the kqi_info, kqi_result and
 * speedtest_server codes. Any other URI throws IllegalArgumentException. Writes notify observers
 * of the request URI, and query cursors watch theirs. call offers one method, which returns the
 * kqi_result row count.
 */
package com.huawei.hwbest.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class SpeedProProvider extends ContentProvider {
    private static final String TAG = SpeedProProvider.class.getSimpleName();

    /**
     * Shared by all instances and filled once in the static block. "#" matches only a numeric
     * segment, so each matched item URI carries a digit-only id in path segment 1.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Set in onCreate; every other method reads it without checking, so they rely on onCreate
     * having run.
     */
    private SpeedProDbHelper dbHelper = null;

    /**
     * Cached in onCreate and used for every change notification.
     */
    private ContentResolver resolver = null;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // A bare kqi_info path matches 1, and kqi_info/5 matches 2 with id "5".
        uriMatcher.addURI("com.huawei.hwbest.sdk", "kqi_info/", 1);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "kqi_info/#",
                2);

        uriMatcher.addURI("com.huawei.hwbest.sdk", "kqi_result/", 11);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "kqi_result/#",
                12);

        uriMatcher
                .addURI("com.huawei.hwbest.sdk", "speedtest_server/", 21);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "speedtest_server/#",
                22);

        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "video_result/#",
                32);
        uriMatcher.addURI("com.huawei.hwbest.sdk", "video_result/", 31);

        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "vr_video_result/#",
                82);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "vr_video_result/", 81);

        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "speed_result/#",
                42);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "speed_result/",
                41);

        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "web_result/#",
                52);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "web_result/",
                51);

        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "collector_result/#",
                62);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "collector_result/",
                61);

        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "game_result/#",
                72);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "game_result/",
                71);

        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "dy_video_result/#",
                92);
        uriMatcher.addURI("com.huawei.hwbest.sdk",
                "dy_video_result/",
                91);

    }

    /**
     * Shared by all insert cases. SQLiteDatabase.insert returns -1 on failure, which is turned
     * into SQLiteException here. Passing _ID as the null-column argument lets empty values still
     * insert a row. The result is the request URI with the new id appended, so a speed_result
     * insert that gets row 7 returns speed_result/7.
     */
    private Uri insertRow(String tblName, Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(tblName, BaseColumns._ID, values);
        if (rowId < 0) {
            throw new SQLiteException("Unable to insert " + values + " for " + uri);
        }
        Uri insertUri = ContentUris.withAppendedId(uri, rowId);
        // Notifies the collection URI, which a cursor from query on that same URI is watching.
        resolver.notifyChange(uri, null);
        return insertUri;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.i(TAG, "call: " + method);
        Bundle bundle;
        if (method.equals("METHOD_GET_ITEM_COUNT")) {
            bundle = getItemCount();
        } else {
            throw new IllegalArgumentException("Error method call: " + method);
        }
        return bundle;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Collection codes pass the caller's filter through unchanged. Item codes put the id in
        // front, so id 5 with where "a=?" becomes "_id=5 and (a=?)", and whereArgs still bind the
        // caller's placeholders.
        switch (uriMatcher.match(uri)) {
            case 1: {
                count = db.delete("kqi_info", where, whereArgs);
                break;
            }
            case 2: {
                // Segment 0 is the table name, so segment 1 is the row id.
                String id = uri.getPathSegments().get(1);
                count = db.delete("kqi_info", BaseColumns._ID + "=" + id +
                        (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
                        whereArgs);
                break;
            }
            case 11: {
                count = db.delete("kqi_result", where, whereArgs);
                break;
            }
            case 12: {
                String id = uri.getPathSegments().get(1);
                count = db.delete("kqi_result", BaseColumns._ID + "=" + id +
                        (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
                        whereArgs);
                break;
            }
            case 21: {
                count = db.delete("speedtest_server", where, whereArgs);
                break;
            }
            case 22: {
                String id = uri.getPathSegments().get(1);
                count = db.delete("speedtest_server",
                        BaseColumns._ID + "=" + id +
                                (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
                        whereArgs);
                break;
            }
            // The other seven tables end up here, including their collection codes, so their rows
            // cannot be deleted through this provider.
            default: {
                throw new IllegalArgumentException("Error Uri: " + uri);
            }
        }

        // Observers are notified even when no row was deleted.
        resolver.notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri;
        // Only collection codes are accepted, so an insert on an item URI such as web_result/3
        // throws.
        switch (uriMatcher.match(uri)) {
            case 1: {
                insertUri = insertRow("kqi_info", uri, values);
                break;
            }
            case 11: {
                insertUri = insertRow("kqi_result", uri, values);
                break;
            }
            case 21: {
                insertUri = insertRow("speedtest_server", uri, values);
                break;
            }
            case 31: {
                insertUri = insertRow("video_result", uri, values);
                break;
            }
            case 41: {
                insertUri = insertRow("speed_result", uri, values);
                break;
            }
            case 51: {
                insertUri = insertRow("web_result", uri, values);
                break;
            }
            case 61: {
                insertUri = insertRow("collector_result", uri, values);
                break;
            }
            case 71: {
                insertUri = insertRow("game_result", uri, values);
                break;
            }
            case 81: {
                insertUri = insertRow("vr_video_result", uri, values);
                break;
            }
            case 91: {
                insertUri = insertRow("dy_video_result", uri, values);
                break;
            }
            default: {
                throw new IllegalArgumentException("Error Uri: " + uri);
            }
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        // The resolver is cached for notifications. The helper is only built here, and each
        // request asks it for a database.
        Context ctx = getContext();

        resolver = ctx.getContentResolver();

        dbHelper = new SpeedProDbHelper(ctx,
                "speedpro.db",
                null,
                10);

        Log.i(TAG, "Create");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Each code sets its table. Item codes also add "_id=<id>" through appendWhere, which the
        // builder ANDs with the caller's where.
        switch (uriMatcher.match(uri)) {
            case 1: {
                builder.setTables("kqi_info");
                break;
            }
            case 2: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("kqi_info");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 11: {
                builder.setTables("kqi_result");
                break;
            }
            case 12: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("kqi_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 21: {
                builder.setTables("speedtest_server");
                break;
            }
            case 22: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("speedtest_server");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 31: {
                builder.setTables("video_result");
                break;
            }
            case 32: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("video_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 41: {
                builder.setTables("speed_result");
                break;
            }
            case 42: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("speed_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 51: {
                builder.setTables("web_result");
                break;
            }
            case 52: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("web_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 61: {
                builder.setTables("collector_result");
                break;
            }
            case 62: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("collector_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 71: {
                builder.setTables("game_result");
                break;
            }
            case 72: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("game_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 81: {
                builder.setTables("vr_video_result");
                break;
            }
            case 82: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("vr_video_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            case 91: {
                builder.setTables("dy_video_result");
                break;
            }
            case 92: {
                String id = uri.getPathSegments().get(1);
                builder.setTables("dy_video_result");
                builder.appendWhere(BaseColumns._ID + "=" + id);
                break;
            }
            // Any URI outside the twenty registered codes, including an unmatched one, throws.
            default: {
                throw new IllegalArgumentException("Error Uri: " + uri);
            }
        }

        // Rows are ordered by _id ascending unless a sort order is given; there is no grouping and
        // no limit.
        Cursor cursor = builder.query(
                db,
                projection,
                where,
                whereArgs,
                null,
                null,
                TextUtils.isEmpty(sortOrder) ? "_id asc" : sortOrder,
                null);
        // Lets the cursor react to notifyChange on this URI, such as the insertRow notifications
        // for the same collection.
        cursor.setNotificationUri(resolver, uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Uses the same where-combining as delete and accepts the same three tables; codes for the
        // other tables throw.
        switch (uriMatcher.match(uri)) {
            case 1: {
                count = db.update("kqi_info", values, where, whereArgs);
                break;
            }
            case 2: {
                String id = uri.getPathSegments().get(1);
                count = db.update("kqi_info", values,
                        BaseColumns._ID + "=" + id +
                                (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
                        whereArgs);
                break;
            }
            case 11: {
                count = db.update("kqi_result", values, where, whereArgs);
                break;
            }
            case 12: {
                String id = uri.getPathSegments().get(1);
                count = db.update("kqi_result", values,
                        BaseColumns._ID + "=" + id +
                                (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
                        whereArgs);
                break;
            }
            case 21: {
                count = db.update("speedtest_server", values, where, whereArgs);
                break;
            }
            case 22: {
                String id = uri.getPathSegments().get(1);
                count = db.update("speedtest_server", values,
                        BaseColumns._ID + "=" + id +
                                (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
                        whereArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Error Uri: " + uri);
            }
        }
        // Observers are notified even when count is 0.
        resolver.notifyChange(uri, null);
        return count;
    }

    /**
     * Counts every row in kqi_result and returns the count under KEY_ITEM_COUNT; an empty result
     * leaves it at 0.
     */
    private Bundle getItemCount() {
        Log.i(TAG, "getItemCount");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from kqi_result", null);
        int count = 0;
        // moveToFirst returns false when no row came back, which leaves the default of 0.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ITEM_COUNT", count);
        cursor.close();
        return bundle;
    }

}
