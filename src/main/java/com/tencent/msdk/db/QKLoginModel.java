/*
 * Stores guest logins the same way as the Facebook table. save stamps update_time and replaces any
 * row with the same open_id, and getLastLogin returns the newest row or null. A user value is kept
 * apart from open_id, and there is a single access token with no expiry column.
 */
package com.tencent.msdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A guest (quick) login record, one row per open_id; update_time (ms) tells the latest login.
 */
public class QKLoginModel {
    static final String TABLE_NAME = "qk_login_info";

    public String user;
    public String open_id;
    public String access_token;
    public String pf;
    public String pf_key;
    public long update_time;

    public static String getCreateTblSql() {
        // open_id is the primary key, so a second save for the same id replaces the row instead of
        // adding one.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (open_id TEXT PRIMARY KEY,"
                + " user TEXT, access_token TEXT, pf TEXT, pf_key TEXT, update_time INTEGER)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public void save() {
        // Stamped on the object too, so the caller can compare it against the Facebook record
        // without reading it back.
        update_time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("open_id", open_id);
        values.put("user", user);
        values.put("access_token", access_token);
        values.put("pf", pf);
        values.put("pf_key", pf_key);
        values.put("update_time", update_time);
        // Every column is rewritten from this object, so a field left null is stored as null.
        DbManager.gDefault.get().getWritableDatabase().insertWithOnConflict(TABLE_NAME, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The most recently saved record, null when there is none.
     */
    public static QKLoginModel getLastLogin() {
        // Only the newest row is fetched; WGPlatform picks the Facebook record over this one when
        // their update_time values are equal.
        Cursor c = DbManager.gDefault.get().getReadableDatabase().query(TABLE_NAME, null, null,
                null, null, null, "update_time DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            QKLoginModel m = new QKLoginModel();
            m.open_id = c.getString(c.getColumnIndex("open_id"));
            m.user = c.getString(c.getColumnIndex("user"));
            m.access_token = c.getString(c.getColumnIndex("access_token"));
            m.pf = c.getString(c.getColumnIndex("pf"));
            m.pf_key = c.getString(c.getColumnIndex("pf_key"));
            m.update_time = c.getLong(c.getColumnIndex("update_time"));
            return m;
        } finally {
            // The cursor is closed on every path, including the early null return.
            c.close();
        }
    }
}
