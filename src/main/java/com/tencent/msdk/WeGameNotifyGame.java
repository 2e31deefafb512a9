/*
 * Logs each login or share result, stores the platform of a successful login in WeGame, and then
 * passes the same object to a native method of the game engine. The shared object is created
 * lazily with double-checked locking.
 */
package com.tencent.msdk;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.consts.CallbackFlag;
import com.tencent.msdk.tools.Logger;

/**
 * Hands login and share results to the game engine.
 */
public class WeGameNotifyGame {

    private static volatile WeGameNotifyGame instance = null;

    public static WeGameNotifyGame getInstance() {
        if (instance == null) {
            synchronized (WeGameNotifyGame.class) {
                if (instance == null) {
                    instance = new WeGameNotifyGame();
                }
            }
        }
        return instance;
    }

    public void OnPlatformLoginNotify(LoginRet ret) {
        Logger.d("OnPlatformLoginNotify flag=" + ret.flag + " platform=" + ret.platform);
        // A failed login keeps the previously stored platform, but its result still reaches the
        // engine.
        if (ret.flag == CallbackFlag.eFlag_Succ) {
            WeGame.getInstance().setPlatId(ret.platform);
        }
        onLoginNotify(ret);
    }

    public void OnShareNotify(ShareRet ret) {
        Logger.d("OnShareNotify flag=" + ret.flag + " platform=" + ret.platform);
        onShareNotify(ret);
    }

    /**
     * Implemented in native code, so the engine's library must be loaded before the first notify,
     * or the call throws UnsatisfiedLinkError.
     */
    public static native void onLoginNotify(LoginRet ret);

    public static native void onShareNotify(ShareRet ret);
}
