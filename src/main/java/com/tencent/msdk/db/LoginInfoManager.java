/*
 * Clears stored logins: it deletes the guest id files through QucikIDUtil and every row of the
 * four login tables, through one lazily created shared object.
 */
package com.tencent.msdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.msdk.guest.QucikIDUtil;

public class LoginInfoManager {

    private static volatile LoginInfoManager instance = null;

    public static LoginInfoManager getInstance() {
        if (instance == null) {
            synchronized (LoginInfoManager.class) {
                if (instance == null) {
                    instance = new LoginInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the guest id files kept on external storage.
     */
    public void deleteQucikLoginFile() {
        QucikIDUtil.deleteQucikUserFile();
    }

    /**
     * Empties every login table.
     */
    public void deleteAllLoginRecord() {
        // Passing null as the where clause deletes every row, but the tables themselves remain, so
        // later saves still work.
        SQLiteDatabase db = DbManager.gDefault.get().getWritableDatabase();
        db.delete(QQLoginModel.TABLE_NAME, null, null);
        db.delete(WxLoginModel.TABLE_NAME, null, null);
        db.delete(FBLoginModel.TABLE_NAME, null, null);
        db.delete(QKLoginModel.TABLE_NAME, null, null);
    }
}
