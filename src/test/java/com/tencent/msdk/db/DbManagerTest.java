/*
 * Checks that DbManager's WEGAMEDB2 database lives at the activity's database path with version 15
 * and nine tables. It also checks that opening the database after the stored version was set to 14
 * or to 16 rebuilds every table. Each round first adds a row and drops notice_info, so the full
 * table list and the empty qk_login_info prove the rebuild for both downgrade and upgrade.
 */
package com.tencent.msdk.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

	/**
	 * Lists user tables by name, leaving out the ones Android and SQLite add themselves.
	 */
	private static List<String> tables(SQLiteDatabase db) {
		List<String> names = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
			while (c.moveToNext()) names.add(c.getString(0));
		}
		return names;
	}

	@Test
	public void firstUseCreatesEveryTableAndAnotherVersionRecreatesThem() {
		Phone.prepare();
		String path = Phone.start(new Intent(Intent.ACTION_MAIN)).getDatabasePath("WEGAMEDB2").getPath();
		List<String> all = Arrays.asList("ad_info", "ad_pos_info", "app_info", "fb_login_info", "notice_info",
				"permission_info", "qk_login_info", "qq_login_info", "wx_login_info");
		SQLiteDatabase db = DbManager.gDefault.get().getWritableDatabase();
		assertEquals(path, db.getPath());
		assertEquals(15, db.getVersion());
		assertEquals(all, tables(db));
		for (int version : new int[] {14, 16}) {
			ContentValues row = new ContentValues();
			row.put("open_id", "x");
			db.insert("qk_login_info", null, row);
			db.execSQL("DROP TABLE notice_info");
			db.setVersion(version);
			// Closing the shared helper makes the next getWritableDatabase reopen the file and
			// compare versions again.
			DbManager.gDefault.get().close();
			db = DbManager.gDefault.get().getWritableDatabase();
			assertEquals(15, db.getVersion());
			assertEquals(all, tables(db));
			assertEquals(0, DatabaseUtils.queryNumEntries(db, "qk_login_info"));
		}
	}
}
