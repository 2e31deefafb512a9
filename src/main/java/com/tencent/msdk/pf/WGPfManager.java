/*
 * Looks up the channel on every call, without caching it, from the activity that WeGame holds,
 * through one lazily created shared object. WGPlatform.Initialized must therefore have run first.
 */
package com.tencent.msdk.pf;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.tools.WeGameTools;

public class WGPfManager {

    private static volatile WGPfManager instance = null;

    public static WGPfManager getInstance() {
        if (instance == null) {
            synchronized (WGPfManager.class) {
                if (instance == null) {
                    instance = new WGPfManager();
                }
            }
        }
        return instance;
    }

    /**
     * The distribution channel: the application meta-data CHANNEL.
     */
    public String getChannelId() {
        return WeGameTools.getMetaData(WeGame.getInstance().getActivity(), "CHANNEL");
    }
}
