package com.tencent.msdk.tools;

import android.util.Log;

import com.tencent.msdk.locallog.SaveLogHelper;

/**
 * MSDK logging: each line goes to android.util.Log and is kept by SaveLogHelper for the report.
 */
public class Logger {
    private static final String TAG = "WeGame";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        // The saved copy carries level and tag as "D/tag: msg".
        SaveLogHelper.getInstance().saveLog("D/" + tag + ": " + msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        // Error lines are saved with an "E/" prefix, so they can be told from debug lines.
        SaveLogHelper.getInstance().saveLog("E/" + tag + ": " + msg);
    }
}
