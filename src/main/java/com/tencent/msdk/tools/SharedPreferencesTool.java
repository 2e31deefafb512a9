/*
 * Reads and writes the application's private preferences file named below. Every method looks the
 * file up again through getPrefs, and writes go through commit, which stores to disk before
 * returning; its success result is ignored.
 */
package com.tencent.msdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTool {
    private static final String PREFS_NAME = "msdk_config";

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes a boolean and a string in one commit.
     */
    public static void putDouble(Context ctx, String boolKey, boolean boolValue, String strKey,
            String strValue) {
        // Both values go through one editor, so the single commit stores them together.
        getPrefs(ctx).edit().putBoolean(boolKey, boolValue).putString(strKey, strValue).commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).commit();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }
}
