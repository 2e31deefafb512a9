/*
 * Supplies the SQL to create and drop the notice_info table, which holds only an auto-increment
 * _id column.
 */
package com.tencent.msdk.db;

public class NoticeDBModel {
    private static final String TABLE_NAME = "notice_info";

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)";
    }

    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
