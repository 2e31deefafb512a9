/*
 * Integer result codes that the SDK reports to callers. Negative values mark general failures and
 * zero marks success. Positive values fall into thousand-wide bands for each login channel: 1000s
 * for QQ, 2000s for WeChat, 3000s for default login, 4000s for guest and 8000s for Facebook. A
 * code's band therefore shows which channel produced it.
 */
package com.tencent.msdk.consts;

public class CallbackFlag {
    // 错误码
    public static final int eFlag_Error = -1;
    public static final int eFlag_Local_Invalid = -2;
    public static final int eFlag_NotInWhiteList = -3;
    public static final int eFlag_LbsNeedOpenLocationService = -4;
    public static final int eFlag_LbsLocateFail = -5;
    public static final int eFlag_InvalidOnGuest = -7;
    // QQ回调码
    public static final int eFlag_QQ_NoAcessToken = 1000;
    public static final int eFlag_QQ_UserCancel = 1001;
    public static final int eFlag_QQ_LoginFail = 1002;
    public static final int eFlag_QQ_NetworkErr = 1003;
    public static final int eFlag_QQ_NotInstall = 1004;
    public static final int eFlag_QQ_NotSupportApi = 1005;
    public static final int eFlag_QQ_AccessTokenExpired = 1006;
    public static final int eFlag_QQ_PayTokenExpired = 1007;
    // 微信回调码
    public static final int eFlag_WX_NotInstall = 2000;
    public static final int eFlag_WX_NotSupportApi = 2001;
    public static final int eFlag_WX_UserCancel = 2002;
    public static final int eFlag_WX_UserDeny = 2003;
    public static final int eFlag_WX_LoginFail = 2004;
    /**
     * This value reports a successful token refresh even though it sits in the WeChat band among
     * failure codes, so callers cannot treat every 2000-range value as an error.
     */
    public static final int eFlag_WX_RefreshTokenSucc = 2005;
    public static final int eFlag_WX_RefreshTokenFail = 2006;
    public static final int eFlag_WX_AccessTokenExpired = 2007;
    public static final int eFlag_WX_RefreshTokenExpired = 2008;
    // 游客回调码
    public static final int eFlag_Guest_AccessTokenInvalid = 4001;
    public static final int eFlag_Guest_LoginFailed = 4002;
    public static final int eFlag_Guest_RegisterFailed = 4003;
    // 成功回调码
    public static final int eFlag_Succ = 0;
    // 默认登录回调码
    public static final int eFlag_NeedLogin = 3001;
    public static final int eFlag_UrlLogin = 3002;
    public static final int eFlag_NeedSelectAccount = 3003;
    public static final int eFlag_AccountRefresh = 3004;
    // FB回调码
    public static final int eFlag_FB_UserCancelled = 8001;
    public static final int eFlag_FB_LoginFail = 8002;
    public static final int eFlag_FB_FriendsPermission = 8003;
    public static final int eFlag_FB_AccessTokenExpired = 8004;
    public static final int eFlag_FB_ShareFailure = 8005;
    public static final int eFlag_FB_NotInviteFriend = 8006;
}
