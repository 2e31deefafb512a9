/*
 * One shared object, made on the first getInstance call, carries the activity and three app values
 * that Initialized copies from MsdkBaseInfo. The platform id stays 0 until WeGameNotifyGame sets
 * it after a successful login; UrlManager callers then read it back.
 */
package com.tencent.msdk;

import android.app.Activity;

import com.tencent.msdk.api.MsdkBaseInfo;

/**
 * The game's activity, its app ids and the platform of the current login.
 */
public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
    public static final int FBPLATID = 3;
    public static final int QKPLATID = 4;

    /**
     * volatile lets the unlocked null check see only a fully built object; the second check inside
     * the lock stops two threads from each creating one.
     */
    private static volatile WeGame instance = null;

    private Activity mActivity;
    private int mPlatId = 0;
    public String fb_appid;
    public String wxAppKey;
    public String qk_appid;

    public static WeGame getInstance() {
        if (instance == null) {
            synchronized (WeGame.class) {
                if (instance == null) {
                    instance = new WeGame();
                }
            }
        }
        return instance;
    }

    public void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        mActivity = activity;
        fb_appid = baseInfo.fbAppId;
        wxAppKey = baseInfo.wxAppKey;
        qk_appid = baseInfo.qkAppId;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public int getPlatId() {
        return mPlatId;
    }

    void setPlatId(int platId) {
        mPlatId = platId;
    }
}
