/*
 * Static store over one lazily opened SQLite helper with two tables, each keyed by order_id.
 * Receipts move through recordPaySuccess, queryAllSendPaySuccessRecord,
 * updatePaySuccessRecordTryCount and deletePaySuccessRecordByOrderid, and orders through
 * saveOrderCreated, updateOrderRecord and deleteOrderRecord, so each table holds at most one row
 * per order.
 */
package com.xiaomi.mgp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 本地订单库: pay_success 保存已支付待校验的凭据(重试计数), order_record 保存已创建订单的状态
 */
public class DBManagerOperation {
    private static final String DB_NAME = "migame_sdk.db";
    private static final String TABLE_PAY_SUCCESS = "pay_success";
    private static final String TABLE_ORDER = "order_record";
    private static SQLiteOpenHelper sHelper;

    public static void init(Context context) {
        // Only the first init creates the helper, and later contexts are ignored; every other
        // method dereferences sHelper, so init has to run first.
        if (sHelper != null) {
            return;
        }
        // Opening is deferred: onCreate runs when a readable or writable database is first
        // requested.
        sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_PAY_SUCCESS + " (order_id TEXT PRIMARY KEY, channel_id INTEGER, post_json TEXT, try_count INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE " + TABLE_ORDER + " (order_id TEXT PRIMARY KEY, channel_id INTEGER, state INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static List<Map<String, String>> queryAllSendPaySuccessRecord() {
        List<Map<String, String>> records = new ArrayList<>();
        Cursor cursor = sHelper.getReadableDatabase().query(TABLE_PAY_SUCCESS,
                new String[]{"order_id", "channel_id", "post_json"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> record = new HashMap<>();
                record.put("order_id", cursor.getString(0));
                // channel_id is an INTEGER column read back as text, so 5 comes out as "5";
                // try_count is not returned.
                record.put("channel_id", cursor.getString(1));
                record.put("post_json", cursor.getString(2));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public static void recordPaySuccess(String orderId, int channelId, JSONObject body) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("channel_id", channelId);
        values.put("post_json", body.toString());
        // REPLACE removes any row with the same order_id first, so recording again resets
        // try_count to its default of 0; a row with try_count 3 becomes 0.
        sHelper.getWritableDatabase().insertWithOnConflict(TABLE_PAY_SUCCESS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deletePaySuccessRecordByOrderid(String orderId) {
        sHelper.getWritableDatabase().delete(TABLE_PAY_SUCCESS, "order_id = ?", new String[]{orderId});
    }

    public static void updatePaySuccessRecordTryCount(String orderId) {
        // Adds one per call, and an unknown order_id updates no row.
        sHelper.getWritableDatabase().execSQL("UPDATE " + TABLE_PAY_SUCCESS + " SET try_count = try_count + 1 WHERE order_id = ?", new Object[]{orderId});
    }

    public static void saveOrderCreated(String orderId, int channelId) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("channel_id", channelId);
        // REPLACE also resets state to 0 for an order id that was saved before.
        sHelper.getWritableDatabase().insertWithOnConflict(TABLE_ORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateOrderRecord(String orderId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Only updates an existing row; an order that was never saved is not inserted.
        sHelper.getWritableDatabase().update(TABLE_ORDER, values, "order_id = ?", new String[]{orderId});
    }

    public static void deleteOrderRecord(String orderId) {
        sHelper.getWritableDatabase().delete(TABLE_ORDER, "order_id = ?", new String[]{orderId});
    }
}
