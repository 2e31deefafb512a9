package com.tencent.msdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {
    /**
     * The versionName of an installed package, "" when it is not installed.
     */
    public static String getAppVersionName(Context ctx, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An absent package gives "", never an exception.
            return "";
        }
    }
}
