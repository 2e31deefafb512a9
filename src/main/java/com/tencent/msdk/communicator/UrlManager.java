package com.tencent.msdk.communicator;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.tools.WeGameTools;

public class UrlManager {
    /**
     * The MSDK server address (application meta-data MSDK_URL) + path, with the platform id as
     * the query, e.g. "http://msdk.example/auth/guest_login/?platid=4".
     */
    public static String getUrl(String path, int platId) {
        // Reads meta-data through WeGame's activity, so WeGame.Initialized must run first.
        String host = WeGameTools.getMetaData(WeGame.getInstance().getActivity(), "MSDK_URL");
        return host + path + "?platid=" + platId;
    }
}
