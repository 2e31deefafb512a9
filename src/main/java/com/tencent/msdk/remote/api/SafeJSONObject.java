/*
 * Parses a JSON string just as JSONObject does and throws JSONException on malformed input.
 */
package com.tencent.msdk.remote.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeJSONObject extends JSONObject {
    public SafeJSONObject(String json) throws JSONException {
        super(json);
    }
}
