/*
 * Forwards the activity's lifecycle calls and results to FacebookHelper. Initialized also stores
 * the activity and app values in WeGame, which the channel lookup and URL building read later, so
 * it must run before them. Stored logins are read from the Facebook and guest tables, and the
 * newer record wins.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.CallbackFlag;
import com.tencent.msdk.control.SwitcherManager;
import com.tencent.msdk.db.FBLoginModel;
import com.tencent.msdk.db.QKLoginModel;
import com.tencent.msdk.fb.FacebookHelper;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.tools.Logger;

/**
 * The MSDK entry points the game calls.
 */
public class WGPlatform {

    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo,
            Bundle savedInstanceState) {
        WeGame.getInstance().Initialized(activity, baseInfo);
        SwitcherManager.getInstance().init(activity);
        FacebookHelper.onCreate(activity, savedInstanceState);
    }

    public static void handleCallback(Intent intent) {
        Logger.d("handleCallback " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    public static void onPause() {
        FacebookHelper.onPause();
    }

    public static void onResume() {
        FacebookHelper.onResume();
    }

    public static void onStop() {
        FacebookHelper.onStop();
    }

    public static void onDestory(Activity activity) {
        FacebookHelper.onDestroy();
    }

    /**
     * Fills ret with the latest stored login, Facebook or guest; with none stored, ret keeps
     * platform 0 and gets flag eFlag_Local_Invalid.
     */
    public static void WGGetLoginRecord(LoginRet ret) {
        FBLoginModel fb = FBLoginModel.getLastLogin();
        QKLoginModel qk = QKLoginModel.getLastLogin();
        // The Facebook record wins a tie: with both update_time values at 1000 ms the result is
        // FBPLATID (3), while a guest time of 1001 gives QKPLATID (4).
        if (fb != null && (qk == null || fb.update_time >= qk.update_time)) {
            ret.flag = CallbackFlag.eFlag_Succ;
            ret.platform = WeGame.FBPLATID;
            ret.open_id = fb.open_id;
            // Facebook records keep no separate user id, so open_id fills both fields.
            ret.user_id = fb.open_id;
            ret.pf = fb.pf;
            ret.pf_key = fb.pf_key;
            // The access token is added first, so getAccessToken finds type 6 before the pay
            // token.
            ret.token.add(new TokenRet(6, fb.access_token, fb.access_token_expire));
            ret.token.add(new TokenRet(7, fb.pay_token, fb.pay_token_expire));
        } else if (qk != null) {
            ret.flag = CallbackFlag.eFlag_Succ;
            ret.platform = WeGame.QKPLATID;
            ret.open_id = qk.open_id;
            ret.user_id = qk.user;
            ret.pf = qk.pf;
            ret.pf_key = qk.pf_key;
            // Guest tokens are stored without an expiry, so 0 is passed.
            ret.token.add(new TokenRet(8, qk.access_token, 0));
        } else {
            // Only the flag is set, so any fields the caller filled in beforehand stay as they
            // were.
            ret.flag = CallbackFlag.eFlag_Local_Invalid;
        }
    }

    public static String WGGetChannelId() {
        return WGPfManager.getInstance().getChannelId();
    }

    /**
     * The pf_key of the latest stored login.
     */
    public static String WGGetPfKey() {
        // A fresh LoginRet, so when no login is stored pf_key comes back null.
        LoginRet ret = new LoginRet();
        WGGetLoginRecord(ret);
        return ret.pf_key;
    }
}
