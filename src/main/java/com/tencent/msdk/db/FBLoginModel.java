/*
 * Each save stamps update_time with the current time and writes the row with REPLACE on the
 * open_id key. Logging in again with the same id therefore overwrites that row instead of adding a
 * new one. getLastLogin reads back the row with the largest update_time, and WGPlatform compares
 * it against the guest table to pick the stored login.
 */
package com.tencent.msdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A Facebook login record, one row per open_id; update_time (ms) tells the latest login.
 */
public class FBLoginModel {
    static final String TABLE_NAME = "fb_login_info";

    public String open_id;
    public String access_token;
    public long access_token_expire;
    public String pay_token;
    public long pay_token_expire;
    public String pf;
    public String pf_key;
    public long update_time;

    public static String getCreateTblSql() {
        // open_id is the primary key, which is what makes CONFLICT_REPLACE in save overwrite a row
        // rather than duplicate it.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (open_id TEXT PRIMARY KEY,"
                + " access_token TEXT, access_token_expire INTEGER, pay_token TEXT,"
                + " pay_token_expire INTEGER, pf TEXT, pf_key TEXT, update_time INTEGER)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public void save() {
        // Set before the values are built, so the field and the stored row carry the same time;
        // for two saves 5 ms apart, the second becomes the last login.
        update_time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("open_id", open_id);
        values.put("access_token", access_token);
        values.put("access_token_expire", access_token_expire);
        values.put("pay_token", pay_token);
        values.put("pay_token_expire", pay_token_expire);
        values.put("pf", pf);
        values.put("pf_key", pf_key);
        values.put("update_time", update_time);
        // REPLACE removes the old row and inserts the new one, so every column, nulls included,
        // comes from this object.
        DbManager.gDefault.get().getWritableDatabase().insertWithOnConflict(TABLE_NAME, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The most recently saved record, null when there is none.
     */
    public static FBLoginModel getLastLogin() {
        // Ordered by update_time descending and limited to one row; if two rows share the top
        // time, either one may come back.
        Cursor c = DbManager.gDefault.get().getReadableDatabase().query(TABLE_NAME, null, null,
                null, null, null, "update_time DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            FBLoginModel m = new FBLoginModel();
            m.open_id = c.getString(c.getColumnIndex("open_id"));
            m.access_token = c.getString(c.getColumnIndex("access_token"));
            m.access_token_expire = c.getLong(c.getColumnIndex("access_token_expire"));
            m.pay_token = c.getString(c.getColumnIndex("pay_token"));
            m.pay_token_expire = c.getLong(c.getColumnIndex("pay_token_expire"));
            m.pf = c.getString(c.getColumnIndex("pf"));
            m.pf_key = c.getString(c.getColumnIndex("pf_key"));
            m.update_time = c.getLong(c.getColumnIndex("update_time"));
            return m;
        } finally {
            // The cursor is closed on the empty return as well.
            c.close();
        }
    }
}
