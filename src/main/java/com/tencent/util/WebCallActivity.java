package com.tencent.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.main.ActivityMain;

/**
 * The activity a web link opens: it marks the launch, so that ActivityMain lets this one through
 * even when the task already holds the game, starts ActivityMain with the link's data and finishes.
 */
public class WebCallActivity extends Activity {
	private static boolean sCreateActiviy = false;

	public static boolean isCreateActiviy() {
		return sCreateActiviy;
	}

	public static void SetCreateActiviy(boolean created) {
		sCreateActiviy = created;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set before ActivityMain starts, so it is already true when ActivityMain is
		// created.
		SetCreateActiviy(true);
		Intent intent = new Intent(this, ActivityMain.class);
		// Only the link's data is passed on; the other parts of the incoming intent are not.
		intent.setData(getIntent().getData());
		startActivity(intent);
		// This activity only passes the launch on, so it ends at once.
		finish();
	}
}
