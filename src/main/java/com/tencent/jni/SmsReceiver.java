package com.tencent.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the "sent" broadcast of one text message: logs its result code and unregisters itself.
 */
public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SmsReceiver", "action=" + intent.getAction() + ", resultCode=" + getResultCode());
		// Unregistering here makes one registration serve one message; later broadcasts no longer
		// reach it.
		context.unregisterReceiver(this);
	}
}
