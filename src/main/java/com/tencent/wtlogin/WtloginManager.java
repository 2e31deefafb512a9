/*
 * Runs account login through WtloginHelper and turns the returned signatures into encrypted
 * authentication blobs kept in static fields. The constructor builds the helper and installs one
 * anonymous listener. login, the verify-code methods and the timeout retry start requests whose
 * results come back in that listener. On success, handleMQQgameStdata copies the tokens, A8 and
 * CRT_TIME into statics. Once checkTokenHasValue passes, both blobs are built with TEACoding keyed
 * by MQQGAME_GTKEY_ST, cached, and the IGameLoginListener is notified. The static init() wipes
 * that state, while init(Context) creates the singleton that getInstance returns.
 */
package com.tencent.wtlogin;

import android.content.Context;
import android.util.Log;

import com.qq.taf.jce.HexUtil;
import com.tencent.msdk.tea.TEACoding;
import com.tencent.util.MSFUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * Singleton whose only per-instance state is the helper and the listener. Every token, key and
 * account value is static, so it survives a helper rebuilt by cancelLogin and is shared by all
 * callers.
 */
public class WtloginManager {

    /**
     * Not referenced in the shown code; login and handleMQQgameStdata use only APPID_IM2MQQGAME.
     */
    private static final int APPID_IM2PCQQGAME = 2106369;

    /**
     * App id passed on every login, clear and A1 lookup. Callbacks compare their destination app
     * id against it before storing tokens.
     */
    private static final int APPID_IM2MQQGAME = 117440769;

    /**
     * Handed unchanged to WtloginHelper.SetTimeOut at the start of each login call.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Number of _userA8 bytes copied into CRT_TIME; the index formula in handleMQQgameStdata
     * depends on this value and on A8_LENGTH.
     */
    private static final byte CRT_TIME_LENGTH = 2;

    /**
     * Number of leading _userA8 bytes copied into A8.
     */
    private static final byte A8_LENGTH = 4;


    private static final String TAG = WtloginManager.class.getSimpleName();

    /**
     * Static, so getInstance can only pass on whatever init(Context) stored; before that, or after
     * clear(), it is null.
     */
    private static Context gameContext = null;

    public static WtloginManager instance = null;

    private WtloginHelper helper = null;

    private IGameLoginListener gameLoginListener = null;

    /**
     * Filled from the stored login entry's mCreateTime after a successful login; reset to 0 by
     * init().
     */
    public static long loginSuccessTimeStamp = 0;

    /**
     * Basic user info fetched on success. getTIEDInfo and getTA8Info read the uin from it, and
     * getTQQUserInfo reads the face, age, gender and nick; a null value makes them write zeros.
     */
    public static WloginSimpleInfo myAccount = null;

    public static byte[] PCQQGAME_GTKEY_ST = null;

    public static byte[] PCQQGAME_ST = null;

    public static byte[] MQQGAME_GTKEY_ST = null;

    public static byte[] MQQGAME_ST = null;

    public static byte[] A8 = null;

    public static byte[] CRT_TIME = null;

    public static String Sid = null;

    public static String Skey = null;
    /**
     * Cached result of encryptD3AuthData, rebuilt on every successful callback once all required
     * tokens are present.
     */
    public static byte[] encryptD3AuthData = null;

    /**
     * Cached result of encryptA8AuthData(0, 0); getEncryptA8AuthData returns it only for that pair
     * of ids.
     */
    public static byte[] encryptA8AuthData = null;

    private WtloginManager(Context context) {
        // The context is stored before the helper is built so that cancelLogin can rebuild the
        // helper later from the same context.
        gameContext = context;
        initLoginHelper(context);
        printDebugInfo();
    }

    /**
     * Lazily creates the singleton from the static context. If init(Context) has not run yet, the
     * helper is created with a null context.
     */
    public static WtloginManager getInstance() {
        if (instance == null) {
            instance = new WtloginManager(gameContext);
        }
        return instance;
    }

    /**
     * Creates the singleton only once; later calls with another context are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new WtloginManager(context);
        }
    }

    /**
     * Replaces the receiver of every login callback. Passing null silences the callbacks that
     * check for null, but the pwd == null branches in login call it without a check.
     */
    public void setGameLoginListener(IGameLoginListener hallListener) {
        Log.d(TAG, "set" + "." + "gameLoginListener=" + this.gameLoginListener + ",hallListener=" + hallListener);
        this.gameLoginListener = hallListener;
    }

    /**
     * Drops the listener and the static context but keeps the singleton and its helper. A later
     * cancelLogin would rebuild the helper with the cleared context.
     */
    public void clear() {
        this.gameLoginListener = null;
        gameContext = null;
    }

    /**
     * Clears stored login data for this account under APPID_IM2MQQGAME; it does nothing if the
     * helper was never built.
     */
    public void rmUserInfo(String userAccount) {
        if (helper != null) {
            helper.ClearUserLoginData(userAccount, APPID_IM2MQQGAME);
        }
    }

    /**
     * Aborts the pending request, discards the helper and builds a fresh one with a newly
     * installed listener. Callbacks for the cancelled request therefore cannot reach the old
     * listener object.
     */
    public void cancelLogin() {
        Log.d(TAG, "--[cancelLogin]" + " =====");

        if (helper != null) {
            helper.CancelRequest();
            helper = null;
            initLoginHelper(gameContext);
        }
    }

    /**
     * Repeats the decision login makes. The result is forced to false when a stored A1 for the
     * account and any last-login record both exist, because login would then reuse A1 with an
     * empty password. Requires the helper to exist.
     */
    public boolean isNeedLoginWithPwd(String userAccount) {
        boolean ret = helper.IsNeedLoginWithPasswd(userAccount, APPID_IM2MQQGAME);
        if (ret) {
            WUserSigInfo sigInfo = new WUserSigInfo();
            sigInfo._userPasswdSig = helper.GetA1ByAccount(userAccount, APPID_IM2MQQGAME);
            WloginLastLoginInfo info = helper.GetLastLoginInfo();
            if (info != null && sigInfo._userPasswdSig != null) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Chooses the request type. When the password has not changed, it uses GetStWithoutPasswd if
     * the helper reports no password is needed, otherwise the stored A1, otherwise pwd. When the
     * password has changed, it always uses pwd. Outcomes are reported later through the listener,
     * except for a null pwd, which fails at once with code -1003.
     */
    public void login(String userAccount, boolean isPwdChanged, byte[] pwd) {
        Log.d(TAG, "--[login]" + " userAccount=" + userAccount + ", isPwdChanged:" + isPwdChanged + ", pwd=" + (pwd != null ? "***" : null));
        // Set before every request because a helper rebuilt by cancelLogin starts with its own
        // default timeout.
        this.helper.SetTimeOut(TIMEOUT);
        Log.d(TAG, "--[login]" + "--appId:" + APPID_IM2MQQGAME);
        Log.d(TAG, "--[login]" + "--IsNeedLoginWithPasswd:" + helper.IsNeedLoginWithPasswd(userAccount, APPID_IM2MQQGAME));
        if (!isPwdChanged) {
            if (helper.IsNeedLoginWithPasswd(userAccount, APPID_IM2MQQGAME)) {
                WUserSigInfo sigInfo = new WUserSigInfo();
                sigInfo._userPasswdSig = helper.GetA1ByAccount(userAccount, APPID_IM2MQQGAME);
                WloginLastLoginInfo info = helper.GetLastLoginInfo();
                Log.d(TAG, "--[login]" + "--LastLoginInfo info:" + info);
                if (info != null) {
                    Log.d(TAG, "--[login]" + "--LastLoginInfo info" + " mAccount:" + info.mAccount);
                }
                Log.d(TAG, "--[login]" + "--sigInfo._userPasswdSig:" + sigInfo._userPasswdSig);
                // Both a last-login record and a stored A1 are required for this path. The empty
                // password string is passed together with the sigInfo that carries A1.
                if (info != null && sigInfo._userPasswdSig != null) {
                    helper.GetStWithPasswd(userAccount, APPID_IM2MQQGAME, "", sigInfo, 0);
                } else {
                    if (pwd != null) {
                        try {
                            // ISO-8859-1 maps each byte to one char with the same value, so the
                            // raw pwd bytes pass through the String unchanged, for example byte
                            // 0xE9 becomes char U+00E9. The exception cannot occur because this
                            // charset is always present in Java.
                            helper.GetStWithPasswdMd5(userAccount, APPID_IM2MQQGAME, new String(pwd, "ISO-8859-1"), sigInfo, 0);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached when neither a stored A1 nor a password is available.
                        // gameLoginListener must be set here, since it is called without a null
                        // check.
                        gameLoginListener.onLoginFailed(userAccount, -1003, "密码为空或错误");
                    }
                }

            } else {
                Log.d(TAG, "--[login]" + "--IsLocalTkValid" + " APPID_IM2MQQGAME:" + helper.IsLocalTkValid(userAccount, APPID_IM2MQQGAME));
                // Uses the same app id as both source and destination, so the success branch of
                // the matching callback will store the tokens.
                helper.GetStWithoutPasswd(userAccount, APPID_IM2MQQGAME, APPID_IM2MQQGAME, new WUserSigInfo(), 0);
            }
        } else {
            if (pwd != null) {
                try {
                    helper.GetStWithPasswdMd5(userAccount, APPID_IM2MQQGAME, new String(pwd, "ISO-8859-1"), new WUserSigInfo(), 0);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                gameLoginListener.onLoginFailed(userAccount, -1003, "密码为空或错误");
            }
        }
    }

    /**
     * Logs only the length of each signature, or that it is null, never its bytes.
     */
    private void printData(String strDataName, byte[] data) {
        if (data != null) {
            Log.d(TAG, strDataName + " length:" + data.length);
        } else {
            Log.d(TAG, strDataName + " null:");
        }
    }

    /**
     * Builds the helper only when none exists, so calling it twice keeps the first helper and its
     * listener. Each callback reports 2 as a picture to verify, 0 as success, -1000 as a network
     * message, and anything else as a failure through the listener.
     */
    private void initLoginHelper(Context context) {
        if (helper == null) {
            helper = new WtloginHelper(context);
            helper.SetListener (new WtloginListener() {

                @Override
                public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, long[] dwDstSubAppid, WUserSigInfo userSigInfo, byte[][] st, int ret) {
                    Log.d(TAG, "--[OnGetStWithoutPasswd] 0--" + "ret:" + ret + ", dwSrcAppid:" + dwSrcAppid + ", dwDstAppid:" + dwDstAppid + ", dwMainSigMap:" + dwMainSigMap);
                }

                @Override
                public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo, int ret) {
                    Log.d(TAG, "OnGetStWithoutPasswd 1" + "-------begin " + "userAccount:" + userAccount);
                    Log.d(TAG, "OnGetStWithoutPasswd 1" + "--" + "ret:" + ret + ", dwSrcAppid:" + dwSrcAppid + ", dwDstAppid:" + dwDstAppid + ", dwMainSigMap:" + dwMainSigMap);
                    // The server wants a picture check. The picture is handed to the listener and
                    // answered later through MSFsendLoginVerifyCode or MSFrefreshLoginVerifyCode.
                    if (ret == 2) {
                        byte[] image_buf = helper.GetPictureData(userAccount);
                        if (image_buf != null) {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginRecvVerifyCode(userAccount, image_buf, null);
                            }
                        } else {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginFailed(userAccount, ret, "获取验证码失败！");
                            }
                            // Returns early, so the closing end log line is not written for this
                            // case.
                            return;
                        }
                    } else if (ret == 0) {
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._A2", userSigInfo._A2);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._access_token", userSigInfo._access_token);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._in_ksid", userSigInfo._in_ksid);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._lsKey", userSigInfo._lsKey);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._new_userSt_Key", userSigInfo._new_userSt_Key);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._new_userStSig", userSigInfo._new_userStSig);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._openid", userSigInfo._openid);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._openkey", userSigInfo._openkey);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._sKey", userSigInfo._sKey);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._userA5", userSigInfo._userA5);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._userA8", userSigInfo._userA8);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._userPasswdSig", userSigInfo._userPasswdSig);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._userSig64", userSigInfo._userSig64);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._userSt_Key", userSigInfo._userSt_Key);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._userStSig", userSigInfo._userStSig);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._userStWebSig", userSigInfo._userStWebSig);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._vkey", userSigInfo._vkey);
                        printData("OnGetStWithoutPasswd 1" + " userSigInfo._sid", userSigInfo._sid);
                        // Tokens are stored only for the app id that login requests. A result for
                        // another destination skips storage, and the check below then depends on
                        // earlier values.
                        if (dwDstAppid == APPID_IM2MQQGAME) {
                            handleMQQgameStdata(userAccount, userSigInfo);
                        }
                        // Must follow handleMQQgameStdata, which fills the four fields checked
                        // here. Both blobs are then rebuilt so that getEncryptA8AuthData(0, 0)
                        // returns data that matches the new tokens.
                        if (checkTokenHasValue()) {
                            encryptA8AuthData = encryptA8AuthData(0, 0);
                            encryptD3AuthData = encryptD3AuthData();
                            if (gameLoginListener != null) {
                                gameLoginListener.onChangeTokenSucc();
                            }
                        }
                    } else if (ret == -1000) {
                        if (gameLoginListener != null) {
                            gameLoginListener.onLoginFailed(userAccount, ret, "是不是网络不通啊？");
                        }
                    } else if (ret == 15) { // A2 timed out
                        Log.d(TAG, "OnGetStWithoutPasswd " + "ret == WtloginConst.RESULT_A2TimeOut dwDstAppid:" + dwDstAppid);
                        // On an A2 timeout for this app id, retries with the stored A1 and an
                        // empty password, and the result arrives in OnGetStWithPasswd. Without a
                        // stored A1 it reports the helper's last error text, or a fixed message if
                        // there is none.
                        if (dwDstAppid == APPID_IM2MQQGAME) {
                            byte[] A1 = helper.GetA1ByAccount(userAccount, APPID_IM2MQQGAME);
                            Log.d(TAG, "OnGetStWithoutPasswd " + "ret == WtloginConst.RESULT_A2TimeOut A1:" + A1);
                            if (A1 != null) {
                                WUserSigInfo sigInfo = new WUserSigInfo();
                                sigInfo._userPasswdSig = A1;
                                helper.GetStWithPasswd(userAccount, APPID_IM2MQQGAME, "", sigInfo, 0);
                            } else {
                                if (gameLoginListener != null) {
                                    ErrMsg errMsg = helper.GetLastErrMsg();
                                    if (errMsg != null) {
                                        gameLoginListener.onLoginFailed(userAccount, ret, errMsg.getMessage());
                                    } else {
                                        gameLoginListener.onLoginFailed(userAccount, ret, "未知错误");
                                    }
                                }
                            }
                        }
                    } else {
                        if (gameLoginListener != null) {
                            ErrMsg errMsg = helper.GetLastErrMsg();
                            if (errMsg != null) {
                                gameLoginListener.onLoginFailed(userAccount, ret, errMsg.getMessage());
                            } else {
                                gameLoginListener.onLoginFailed(userAccount, ret, "未知错误");
                            }
                        }
                    }
                    Log.d(TAG, "OnGetStWithoutPasswd " + "1" + "-------end:");
                }

                @Override
                public void OnGetStWithPasswd(String userAccount, long dwAppid, int dwMainSigMap, long dwSubDstAppid, long[] dwSubAppid, String userPasswd, WUserSigInfo userSigInfo, byte[][] st, int ret) {
                    Log.d(TAG, "[OnGetStWithPasswd]" + " 1" + "-------begin " + "userAccount:" + userAccount);
                    Log.d(TAG, "--[OnGetStWithPasswd] 1--" + "ret:" + ret + ", dwAppid:" + dwAppid + ", dwMainSigMap:" + dwMainSigMap);
                    Log.d(TAG, "[OnGetStWithPasswd]" + " " + "1" + "-------end ");
                }

                @Override
                public void OnGetStWithPasswd(String userAccount, long dwAppid, int dwMainSigMap, long dwSubDstAppid, String userPasswd, WUserSigInfo userSigInfo, int ret) {
                    Log.d(TAG, "[OnGetStWithPasswd]" + " 0" + "-------begin " + "userAccount:" + userAccount);
                    Log.d(TAG, "--[OnGetStWithPasswd] 0--" + "ret:" + ret + ", dwAppid:" + dwAppid + ", dwMainSigMap:" + dwMainSigMap);
                    if (ret == 2) {
                        byte[] image_buf = helper.GetPictureData(userAccount);
                        if (image_buf != null) {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginRecvVerifyCode(userAccount, image_buf, null);
                            }
                        } else {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginFailed(userAccount, ret, "获取验证码失败！");
                            }
                            return;
                        }

                    } else if (ret == 0) {
                        printData("OnGetStWithPasswd" + " userSigInfo._A2", userSigInfo._A2);
                        printData("OnGetStWithPasswd" + " userSigInfo._access_token", userSigInfo._access_token);
                        printData("OnGetStWithPasswd" + " userSigInfo._in_ksid", userSigInfo._in_ksid);
                        printData("OnGetStWithPasswd" + " userSigInfo._lsKey", userSigInfo._lsKey);
                        printData("OnGetStWithPasswd" + " userSigInfo._new_userSt_Key", userSigInfo._new_userSt_Key);
                        printData("OnGetStWithPasswd" + " userSigInfo._new_userStSig", userSigInfo._new_userStSig);
                        printData("OnGetStWithPasswd" + " userSigInfo._openid", userSigInfo._openid);
                        printData("OnGetStWithPasswd" + " userSigInfo._openkey", userSigInfo._openkey);
                        printData("OnGetStWithPasswd" + " userSigInfo._sKey", userSigInfo._sKey);
                        printData("OnGetStWithPasswd" + " userSigInfo._userA5", userSigInfo._userA5);
                        printData("OnGetStWithPasswd" + " userSigInfo._userA8", userSigInfo._userA8);
                        printData("OnGetStWithPasswd" + " userSigInfo._userPasswdSig", userSigInfo._userPasswdSig);
                        printData("OnGetStWithPasswd" + " userSigInfo._userSig64", userSigInfo._userSig64);
                        printData("OnGetStWithPasswd" + " userSigInfo._userSt_Key", userSigInfo._userSt_Key);
                        printData("OnGetStWithPasswd" + " userSigInfo._userStSig", userSigInfo._userStSig);
                        printData("OnGetStWithPasswd" + " userSigInfo._userStWebSig", userSigInfo._userStWebSig);
                        printData("OnGetStWithPasswd" + " userSigInfo._vkey", userSigInfo._vkey);
                        printData("OnGetStWithPasswd" + " userSigInfo._sid", userSigInfo._sid);
                        // Same storage and blob rebuild as the password-less success path.
                        // Failures here have no A2 timeout branch, and the fallback text includes
                        // ret.
                        if(dwAppid == APPID_IM2MQQGAME){
                            handleMQQgameStdata(userAccount, userSigInfo);
                        }
                        if (checkTokenHasValue()) {
                            encryptA8AuthData = encryptA8AuthData(0, 0);
                            encryptD3AuthData = encryptD3AuthData();
                            if (gameLoginListener != null) {
                                gameLoginListener.onChangeTokenSucc();
                            }
                        }
                    } else if (ret == -1000) {
                        if (gameLoginListener != null) {
                            gameLoginListener.onLoginFailed(userAccount, ret, "是不是网络不通啊？");
                        }
                    } else {
                        if (gameLoginListener != null) {
                            ErrMsg errMsg = helper.GetLastErrMsg();
                            if (errMsg != null) {
                                gameLoginListener.onLoginFailed(userAccount, ret, errMsg.getMessage());
                            } else {
                                gameLoginListener.onLoginFailed(userAccount, ret, "登录失败，未知错误(ID:" + ret + ")");
                            }
                        }
                    }
                    Log.d(TAG, "[OnGetStWithPasswd]" + " " + "0" + "-------end ");
                }

                @Override
                public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, byte[][] st, int ret) {
                    // Calls the base implementation first, then only logs.
                    super.OnCheckPictureAndGetSt(userAccount, userInput, userSigInfo, st, ret);
                    Log.d(TAG, "[OnCheckPictureAndGetSt] 0" + "-------begin " + "userAccount:" + userAccount);
                    Log.d(TAG, "[OnCheckPictureAndGetSt] 0" + "-------" + "ret:" + ret);
                }

                @Override
                public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, int ret) {
                    super.OnCheckPictureAndGetSt(userAccount, userInput, userSigInfo, ret);
                    Log.d(TAG, "[OnCheckPictureAndGetSt] 1" + "-------begin " + "userAccount:" + userAccount);
                    Log.d(TAG, "[OnCheckPictureAndGetSt] 1" + "-------" + "ret:" + ret);
                    // A result of 2 means the entered code was wrong. A new picture is sent with a
                    // retry message, or failure code 4 is reported if no picture is available.
                    if (ret == 2) {
                        byte[] image_buf = helper.GetPictureData(userAccount);
                        if (image_buf != null) {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginRecvVerifyCode(userAccount, image_buf, "验证码错误，请从新输入");
                            }
                        } else {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginFailed(userAccount, 4, "验证码错误");
                            }
                        }
                    } else if (ret == 0) {
                        // Unlike the other success paths, this one stores tokens without comparing
                        // app ids, because this callback receives none.
                        if (userSigInfo != null) {
                            handleMQQgameStdata(userAccount, userSigInfo);
                        }
                        if (checkTokenHasValue()) {
                            encryptA8AuthData = encryptA8AuthData(0, 0);
                            encryptD3AuthData = encryptD3AuthData();
                            if (gameLoginListener != null) {
                                gameLoginListener.onChangeTokenSucc();
                            }
                        }
                    } else if (ret == 1) {
                        // Reports a password error under code 1. Every other nonzero result,
                        // except 2, is reported as code 4.
                        if (gameLoginListener != null) {
                            gameLoginListener.onLoginFailed(userAccount, 1, "密码错误");
                        }
                    } else {
                        if (gameLoginListener != null) {
                            gameLoginListener.onLoginFailed(userAccount, 4, "登录失败，请重新登录。");
                        }
                    }
                }

                @Override
                public void OnRefreshPictureData(String userAccount, byte[] pictureData, int ret) {
                    Log.d(TAG, "[OnRefreshPictureData] 1" + "-------begin " + "userAccount:" + userAccount);
                    Log.d(TAG, "[OnRefreshPictureData] 1" + "-------" + "ret:" + ret);
                    // A result of 0 with a null picture is treated the same as an error: failure
                    // code 4.
                    if (ret == 0) {
                        if (pictureData != null) {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginRecvVerifyCode(userAccount, pictureData, null);
                            }
                        } else {
                            if (gameLoginListener != null) {
                                gameLoginListener.onLoginFailed(userAccount, 4, "获取验证码失败！");
                            }
                        }
                    } else {
                        if (gameLoginListener != null) {
                            gameLoginListener.onLoginFailed(userAccount, 4, "获取验证码失败！");
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires userSigInfo._userA8 to hold at least six bytes. A8 takes bytes 0 to 3. CRT_TIME
     * takes bytes 5 and 4 in that order, since the index 4-2-1+4-k gives 5 for k=0 and 4 for k=1.
     */
    private void handleMQQgameStdata(String userAccount, WUserSigInfo userSigInfo) {
        if (userSigInfo != null) {
            MQQGAME_GTKEY_ST = userSigInfo._userSt_Key;
            MQQGAME_ST = userSigInfo._userStSig;
            Log.d(TAG, "handleMQQgameStdata" + " MQQGAME_GTKEY_ST length:" + (MQQGAME_GTKEY_ST != null ? MQQGAME_GTKEY_ST.length : 0));
            Log.d(TAG, "handleMQQgameStdata" + " MQQGAME_ST length:" + (MQQGAME_ST != null ? MQQGAME_ST.length : 0));
            A8 = new byte[A8_LENGTH];
            for (int k = 0; k < A8_LENGTH; k++) {
                A8[k] = userSigInfo._userA8[k];
            }
            CRT_TIME = new byte[CRT_TIME_LENGTH];
            for (int k = 0; k < CRT_TIME_LENGTH; k++) {
                CRT_TIME[k] = userSigInfo._userA8[A8_LENGTH - CRT_TIME_LENGTH - 1 + A8_LENGTH - k];
            }
            if (userSigInfo._sid != null) {
                // The sid and skey bytes are decoded with the platform default charset. A null
                // array leaves the previous value in place.
                setSid(new String(userSigInfo._sid));
            }
            if (userSigInfo._sKey != null) {
                setSkey(new String(userSigInfo._sKey));
            }
            Log.d(TAG, "handleMQQgameStdata" + " gameLoginListener:" + gameLoginListener);
            // myAccount and loginSuccessTimeStamp are refreshed only when a listener is set;
            // without one, the blobs are built from whatever myAccount held before. onLoginSucc is
            // called before the caller's onChangeTokenSucc.
            if (gameLoginListener != null) {
                WloginSimpleInfo info = new WloginSimpleInfo();
                helper.GetBasicUserInfo(userAccount, info);
                myAccount = info;
                gameLoginListener.onLoginSucc(info);
                // The uin comes from the user info, since the account string may be a name, not digits.
                WloginLoginInfo loginInfo = this.getSimpleAccount(info._uin);
                if (loginInfo != null) {
                    loginSuccessTimeStamp = loginInfo.mCreateTime;
                }
            }
        }
    }

    /**
     * Fills myAccount and the PCQQGAME token fields, which getTSSOSignInfo writes into the D3
     * blob.
     */
    private void handlePCQQgameStdata(String userAccount, WUserSigInfo userSigInfo) {
        if (userSigInfo != null) {
            WloginSimpleInfo info = new WloginSimpleInfo();
            helper.GetBasicUserInfo(userAccount, info);
            myAccount = info;
            PCQQGAME_GTKEY_ST = userSigInfo._userSt_Key;
            PCQQGAME_ST = userSigInfo._userStSig;
        }
    }


    private void handleSocialOpenStdata(String userAccount, WUserSigInfo userSigInfo) {
    }


    /**
     * Only the MQQGAME tokens, A8 and CRT_TIME are required; the PCQQGAME fields are logged but
     * may be null. encryptA8AuthData relies on this check to keep getTA8Info from seeing a null A8
     * or CRT_TIME.
     */
    public static boolean checkTokenHasValue() {
        Log.d(TAG, "checkTokenHasValue" + " MQQGAME_ST:" + MQQGAME_ST + ", MQQGAME_GTKEY_ST:" + MQQGAME_GTKEY_ST);
        Log.d(TAG, "checkTokenHasValue" + " PCQQGAME_ST:" + PCQQGAME_ST + ", PCQQGAME_GTKEY_ST:" + PCQQGAME_GTKEY_ST);
        Log.d(TAG, "checkTokenHasValue" + " A8:" + A8 + ", CRT_TIME:" + CRT_TIME);
        if (MQQGAME_ST != null && MQQGAME_GTKEY_ST != null
                        && A8 != null && CRT_TIME != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns whatever stored login records the helper holds; getSimpleAccount searches this list.
     */
    public List<WloginLoginInfo> getUserList() {
        return helper.GetAllLoginInfo();
    }

    //输入验证码登录
    public void MSFsendLoginVerifyCode(String uin, String code)
            throws Exception {
        Log.d(TAG, "WtloginsendLoginVerifyCode" + "." + "uin=" + uin);
        int errorCode = 0;
        WUserSigInfo sigInfo = new WUserSigInfo();
        // code.getBytes() uses the platform default charset. The result is delivered to the
        // four-argument OnCheckPictureAndGetSt; errorCode is passed by value and stays 0.
        helper.CheckPictureAndGetSt(uin, code.getBytes(), sigInfo, errorCode);
    }

    //刷新验证码
    public void MSFrefreshLoginVerifyCode(String uin)
            throws Exception {
        Log.d(TAG, "WtloginrefreshLoginVerifyCode" + "." + "uin=" + uin);
        int errorCode = 0;
        // The new picture, or a failure, arrives in OnRefreshPictureData.
        helper.RefreshPictureData(uin, errorCode);
    }

    public void refetchSid(String uin)
            throws Exception {
        Log.d(TAG, "refetchSid" + "." + "uin=" + uin);

    }


    public static void setSkey(String skey) {
        Log.d(TAG, "setSkey" + " skey set:" + (skey != null));
        Skey = skey;
    }

    public static String getSkey() {
        return Skey;
    }

    public static void setSid(String sid) {
        Log.d(TAG, "setSid" + " sid set:" + (sid != null));
        Sid = sid;
    }

    public static String getSid() {
        return Sid;
    }

    public static byte[] getA8() {
        return A8;
    }



    /**
     * Resets all static login state, including the cached blobs, without touching the singleton,
     * its helper or its listener.
     */
    public static void init() {
        WtloginManager.setSid(null);
        WtloginManager.setSkey(null);
        myAccount = null;
        PCQQGAME_GTKEY_ST = null;
        PCQQGAME_ST = null;
        MQQGAME_GTKEY_ST = null;
        MQQGAME_ST = null;
        A8 = null;
        CRT_TIME = null;
        encryptD3AuthData = null;
        encryptA8AuthData = null;
        loginSuccessTimeStamp = 0;
    }

    /**
     * Encrypts the getTIEDInfo layout with TEACoding keyed by MQQGAME_GTKEY_ST. Any exception is
     * caught and printed, and null is returned instead.
     */
    private static byte[] encryptD3AuthData() {
        byte[] data = null;
        try {
            TEACoding tea = new TEACoding(MQQGAME_GTKEY_ST);
            data = tea.encode(getTIEDInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Writes, in order: the uin truncated to int, the getTSSOSignInfo block, the getTQQUserInfo
     * block, and the timestamp taken from MQQGAME_ST. With no account, the uin written is 0.
     */
    private static byte[] getTIEDInfo() {
        BytesWriter writer = new BytesWriter();
        long msfUin = 0;
        if (myAccount != null) {
            msfUin = myAccount._uin;
        }
        Log.d(TAG, "(int)WtloginUin=" + (int) msfUin);
        // The cast keeps only the low 32 bits of the uin.
        writer.writeInt((int) msfUin);
        byte[] signInfo = getTSSOSignInfo();
        writer.write(signInfo);
        byte[] userinfo = getTQQUserInfo();
        writer.write(userinfo);
        writer.writeInt(getTimeStampFromD3AST());
        byte[] data = writer.toByteArray();
        Log.d(TAG, "getTIEDInfo.data=" + data.length);
        return data;
    }

    /**
     * Writes each PCQQGAME value as a short length followed by its bytes, or just a zero length
     * when the value is null. A zero short and a zero int follow.
     */
    private static byte[] getTSSOSignInfo() {
        BytesWriter writer = new BytesWriter();
        writer.writeShort(PCQQGAME_GTKEY_ST != null ? PCQQGAME_GTKEY_ST.length : 0);
        if (PCQQGAME_GTKEY_ST != null) {
            writer.write(PCQQGAME_GTKEY_ST);
        }
        writer.writeShort(PCQQGAME_ST != null ? PCQQGAME_ST.length : 0);
        if (PCQQGAME_ST != null) {
            writer.write(PCQQGAME_ST);
        }
        writer.writeShort(0);
        writer.writeInt(0);
        byte[] data = writer.toByteArray();
        Log.d(TAG, "getTSSOSignInfo.data.length=" + data.length);
        return data;
    }

    private static byte[] getTQQUserInfo() {
        BytesWriter writer = new BytesWriter();
        short iconID = 0;
        if (myAccount != null) {
            // Only the first element of the face, age and gender arrays is used; the face byte is
            // widened to a short.
            iconID = myAccount._face[0];
        }
        byte age = 0;
        if (myAccount != null) {
            age = myAccount._age[0];
        }
        byte gender = 0;
        if (myAccount != null) {
            gender = myAccount._gander[0];
        }
        String nickname = "";
        if (myAccount != null) {
            // The nick bytes are decoded with the default charset and then re-encoded through
            // MSFUtil.getGBKBytes before being written.
            nickname = new String(myAccount._nick);
        }
        writer.writeShort(iconID);
        writer.writeByte(age);
        writer.writeByte(gender);
        byte[] bytes = MSFUtil.getGBKBytes(nickname);
        if (bytes != null) {
            // Writes a one-byte length prefix followed by the nickname bytes, or a single zero
            // byte when no bytes are produced.
            writer.writeByte(bytes.length);
            writer.write(bytes);
        } else {
            writer.writeByte(0);
        }
        byte[] data = writer.toByteArray();
        Log.d(TAG, "getTQQUserInfo.data.length=" + data.length + ",iconID=" + iconID + ",age=" + age + ",gender=" + gender + ",nickname=" + nickname);
        return data;
    }

    /**
     * Returns the cached blob only for ids (0, 0) when one exists. Any other pair is encrypted
     * afresh on each call and not cached, and the result is null while the tokens are incomplete.
     */
    public static byte[] getEncryptA8AuthData(int gameID, int openAppID) {
        if (gameID == 0 && openAppID == 0 && encryptA8AuthData != null) {
            return encryptA8AuthData;
        } else {
            return encryptA8AuthData(gameID, openAppID);
        }
    }

    /**
     * Returns null without encrypting unless checkTokenHasValue passes; an encryption exception
     * also yields null.
     */
    private static byte[] encryptA8AuthData(int gameID, int appID) {
        byte[] data = null;
        if (checkTokenHasValue()) {
            try {
                TEACoding tea = new TEACoding(MQQGAME_GTKEY_ST);
                data = tea.encode(getTA8Info(gameID, appID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Writes the int uin, a short holding the combined A8 and CRT_TIME length (4 + 2 = 6 after
     * handleMQQgameStdata), those bytes, the timestamp from MQQGAME_ST, then gameID and openAppID.
     * Callers reach it only after checkTokenHasValue.
     */
    private static byte[] getTA8Info(int gameID, int openAppID) {
        BytesWriter writer = new BytesWriter();
        long msfUin = 0;
        if (myAccount != null) {
            msfUin = myAccount._uin;
        }
        Log.d(TAG, "getTA8Info" + " WtloginUin=" + msfUin + ",(int)msfUin=" + (int) msfUin + "," + getTimeStamp(CRT_TIME));
        writer.writeInt((int) msfUin);
        Log.d(TAG, "getTA8Info" + " A8 length=" + A8.length + ", A8=" + A8);
        Log.d(TAG, "getTA8Info" + " CRT_TIME length=" + CRT_TIME.length + ", CRT_TIME=" + CRT_TIME);
        writer.writeShort((A8 != null ? A8.length : 0) + (CRT_TIME != null ? CRT_TIME.length : 0));
        if (A8 != null) {
            writer.write(A8);
        }
        if (CRT_TIME != null) {
            writer.write(CRT_TIME);
        }
        writer.writeInt(getTimeStampFromD3AST()); //MQQGAME_ST
        writer.writeInt(gameID);
        writer.writeInt(openAppID);
        byte[] data = writer.toByteArray();
        return data;
    }

    /**
     * Reads bytes 2 to 5 of MQQGAME_ST as a big-endian int. For example, bytes 00 00 01 00 give
     * 256. A first byte of 0x80 or above gives a negative value, and an array shorter than six
     * bytes gives 0.
     */
    private static int getTimeStampFromD3AST() {
        int timeStamp = 0;
        if (MQQGAME_ST != null && MQQGAME_ST.length >= 6) {
            timeStamp = (((MQQGAME_ST[2] & 0xff) << 24) + ((MQQGAME_ST[3] & 0xff) << 16) + ((MQQGAME_ST[4] & 0xff) << 8) + ((MQQGAME_ST[5] & 0xff) << 0));
        }
        Log.d(TAG, "getTimeStampFromD3AST=" + timeStamp);
        return timeStamp;
    }

    /**
     * Treats crt_time[1] as the high byte and crt_time[0] as the low byte. Since
     * handleMQQgameStdata stores _userA8[5] then _userA8[4], the value equals _userA8[4]*256 +
     * _userA8[5]; for example, 01 and 02 give 258. Values from 0x8000 up wrap to negative shorts.
     */
    private static short getTimeStamp(byte[] crt_time) {
        short timeStamp = 0;
        if (crt_time != null && crt_time.length >= 2) {
            timeStamp = (short) (((crt_time[1] & 0xff) << 8) + ((crt_time[0] & 0xff) << 0));
        }
        Log.d(TAG, "getTimeStamp=" + timeStamp);
        return timeStamp;
    }

    public static short getCrt_time() {
        return getTimeStamp(CRT_TIME);
    }

    public static byte[] getCrt_timeBytes() {
        return CRT_TIME;
    }

    /**
     * True when the decimal form has at least 11 characters. For example, 10000000000 passes and
     * 9999999999 does not; a minus sign counts as a character.
     */
    public static boolean ifTelecomsOperatorUin(long uin) {
        String uinStr = Long.toString(uin);
        if (uinStr != null && uinStr.length() >= 11) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean ifTelecomsOperatorUin(String uinStr) {
        if (uinStr != null && uinStr.length() >= 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first stored login record whose mUin matches. It returns null when nothing
     * matches or the helper has no list.
     */
    public WloginLoginInfo getSimpleAccount(long uin) {
        List<WloginLoginInfo> list = this.getUserList();
        if (list != null) {
            for (WloginLoginInfo info : list) {
                if (info.mUin == uin) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * Logs the sid and the lengths of A8 and each token, prints every A8 and CRT_TIME byte as a
     * signed decimal to standard output, and then logs both arrays in hex.
     */
    public void printD3A8Info() {
        StringBuffer sb = new StringBuffer();
        sb.append("onChangeTokenSucc.sid=").append(WtloginManager.getSid()).append(",");
        sb.append("A8.length=").append(getA8() != null ? getA8().length : 0).append(",");
        sb.append("PCQQGAME_GTKEY_ST.length=").append(PCQQGAME_GTKEY_ST != null ? PCQQGAME_GTKEY_ST.length : 0).append(",");
        sb.append("PCQQGAME_ST.length=").append(PCQQGAME_ST != null ? PCQQGAME_ST.length : 0).append(",");
        sb.append("MQQGAME_GTKEY_ST.length=").append(MQQGAME_GTKEY_ST != null ? MQQGAME_GTKEY_ST.length : 0).append(",");
        sb.append("MQQGAME_ST.length=").append(MQQGAME_ST != null ? MQQGAME_ST.length : 0);
        Log.d(TAG, sb.toString());

        byte[] a8 = getA8();
        for (int k = 0; a8 != null && k < a8.length; k++) {
            System.out.println("" + a8[k]);
        }
        byte[] crt_time = getCrt_timeBytes();
        for (int k = 0; crt_time != null && k < crt_time.length; k++) {
            System.out.println("" + crt_time[k]);
        }
        Log.d(TAG, "A8(16)=" + HexUtil.bytes2HexStr(a8) + ",crt_time(16)=" + HexUtil.bytes2HexStr(crt_time));
    }


    /**
     * Runs at the end of the constructor, so it logs the new helper together with a listener that
     * is still null.
     */
    private void printDebugInfo() {
        Log.d(TAG, "MSFManager." + "helper=" + helper + ",gameLoginListener=" + gameLoginListener);
        Log.d(TAG, "MSFManager." + "gameContext=" + gameContext);
    }

}
