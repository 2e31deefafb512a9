/*
 * Supplies the SQL to create and drop the ad_pos_info table, which holds only an auto-increment
 * _id column.
 */
package com.tencent.msdk.ad.db;

public class ADPosDBModel {
    private static final String TABLE_NAME = "ad_pos_info";

    public static String getCreateTblSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
