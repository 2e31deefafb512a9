/*
 * Builds the common fields that the log report and the foreign-network query start from; each call
 * returns a new object that the caller may add to.
 */
package com.tencent.msdk.request;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.pf.WGPfManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    /**
     * The fields every MSDK request carries: app id, channel and platform os.
     */
    public JSONObject getBaseJson() {
        JSONObject json = new JSONObject();
        try {
            // The guest app id, which WeGame has only after WGPlatform.Initialized has run.
            json.put("appid", WeGame.getInstance().qk_appid);
            json.put("channel", WGPfManager.getInstance().getChannelId());
            json.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
