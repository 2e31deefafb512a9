/*
 * Turns off XG push registration using the activity that WeGame holds, through one lazily created
 * shared object. WGPlatform.Initialized must run first so that this activity is set.
 */
package com.tencent.msdk.push;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.tools.Logger;

public class PushSwitchMng {

    private static volatile PushSwitchMng instance = null;

    public static PushSwitchMng getInstance() {
        if (instance == null) {
            synchronized (PushSwitchMng.class) {
                if (instance == null) {
                    instance = new PushSwitchMng();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters the device from XG push, for when MSDK push takes over.
     */
    public void cancelXGPush() {
        Logger.d("cancelXGPush");
        // The activity serves as the Context that the push library needs.
        XGPushManager.unregisterPush(WeGame.getInstance().getActivity());
    }
}
