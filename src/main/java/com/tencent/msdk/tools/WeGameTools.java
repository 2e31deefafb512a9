package com.tencent.msdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeGameTools {

    public static String getVersionName(Context ctx) {
        return VersionHelper.getAppVersionName(ctx, ctx.getPackageName());
    }

    public static boolean isInstalledApp(Context ctx, String packageName) {
        try {
            // Only whether the lookup succeeds matters; the returned info is dropped.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A setting of the application's manifest <meta-data>, as text (aapt stores numbers as
     * numbers); read each time so that a changed value is seen.
     */
    public static String getMetaData(Context ctx, String name) {
        try {
            // String.valueOf turns a name absent from the meta-data into the text "null". Only a
            // package lookup failure gives "".
            return String.valueOf(ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
