/*
 * Fixed name and schema version used to open the SDK's SQLite database.
 */
package com.tencent.msdk.db;

public class DbConfig {
    /**
     * 数据库版本
     */
    static final public int DB_VERSION = 15;

    /**
     * 数据库名
     */
    static final public String DB_NAME = "WEGAMEDB2";
}
