/*
 * SQLiteOpenHelper for the SDK database, whose name and version come from DbConfig. On first
 * creation it builds one table per model class. On any version change, up or down, it drops and
 * recreates every table, so stored rows are discarded. The shared instance comes from gDefault,
 * whose create() uses WeGame's current activity as the Context.
 */
package com.tencent.msdk.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.msdk.Singleton;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.ad.db.ADDBModel;
import com.tencent.msdk.ad.db.ADPosDBModel;
import com.tencent.msdk.tools.Logger;

@TargetApi(14)
public class DbManager extends SQLiteOpenHelper {

    /**
     * The constructors are private, so gDefault's create() is the only place an instance is built.
     */
    private DbManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    private DbManager(Context _context) {
        this(_context, DbConfig.DB_NAME, null, DbConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A single try wraps every statement, so an exception skips the statements after it
            // and is only printed.
            db.execSQL(QQLoginModel.getCreateTblSql());
            db.execSQL(WxLoginModel.getCreateTblSql());
            db.execSQL(FBLoginModel.getCreateTblSql());
            db.execSQL(QKLoginModel.getCreateTblSql());
            db.execSQL(PermissionModel.getCreateTblSql());
            db.execSQL(AppDBModel.getCreateTblSql());
            db.execSQL(NoticeDBModel.getCreateTableSql());
            db.execSQL(ADDBModel.getCreateTblSql());
            db.execSQL(ADPosDBModel.getCreateTblSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade");
        try {
            // Each table is dropped before it is created so that it starts empty. oldVersion and
            // newVersion are not consulted, so a move from 14 to 15 does the same as one from 1 to
            // 15.
            db.execSQL(QQLoginModel.getDropTblSql());
            db.execSQL(QQLoginModel.getCreateTblSql());
            db.execSQL(WxLoginModel.getDropTblSql());
            db.execSQL(WxLoginModel.getCreateTblSql());
            db.execSQL(FBLoginModel.getDropTblSql());
            db.execSQL(FBLoginModel.getCreateTblSql());
            db.execSQL(QKLoginModel.getDropTblSql());
            db.execSQL(QKLoginModel.getCreateTblSql());
            db.execSQL(PermissionModel.getDropTblSql());
            db.execSQL(PermissionModel.getCreateTblSql());
            db.execSQL(AppDBModel.getDropTblSql());
            db.execSQL(AppDBModel.getCreateTblSql());
            db.execSQL(NoticeDBModel.getDropTableSql());
            db.execSQL(NoticeDBModel.getCreateTableSql());
            db.execSQL(ADDBModel.getDropTblSql());
            db.execSQL(ADDBModel.getCreateTblSql());
            db.execSQL(ADPosDBModel.getDropTblSql());
            db.execSQL(ADPosDBModel.getCreateTblSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("Override")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onDowngrade");
        // SQLiteOpenHelper's default onDowngrade throws, so a downgrade instead reuses the
        // drop-and-recreate path.
        onUpgrade(db, oldVersion, newVersion);
    }

    final public static Singleton<DbManager> gDefault = new Singleton<DbManager>() {
        @Override
        @SuppressLint({ "NewApi", "Override" })
        protected DbManager create() {
            return new DbManager(WeGame.getInstance().getActivity());
        }
    };

}
