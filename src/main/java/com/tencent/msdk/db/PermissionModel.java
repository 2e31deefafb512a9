/*
 * Supplies the SQL to create and drop the permission_info table, which holds only an
 * auto-increment _id column.
 */
package com.tencent.msdk.db;

public class PermissionModel {
    private static final String TABLE_NAME = "permission_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
