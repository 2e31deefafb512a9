/*
 * Supplies the SQL to create and drop qq_login_info, keyed by open_id; LoginInfoManager empties it
 * through TABLE_NAME.
 */
package com.tencent.msdk.db;

public class QQLoginModel {
    static final String TABLE_NAME = "qq_login_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (open_id TEXT PRIMARY KEY)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
