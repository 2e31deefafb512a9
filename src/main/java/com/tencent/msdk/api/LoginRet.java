package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    public int platform;
    public int flag;
    public String desc;
    public String open_id;
    public String user_id;
    public String pf;
    public String pf_key;
    public Vector<TokenRet> token = new Vector<TokenRet>();

    /**
     * The value of the Facebook (type 6) or guest (type 8) access token, "" when there is none.
     */
    public String getAccessToken() {
        // Vector order decides: the first token of type 6 or 8 wins, and a pay token (type 7) is
        // never returned.
        for (TokenRet tr : token) {
            if (tr.type == 6 || tr.type == 8) {
                return tr.value;
            }
        }
        return "";
    }
}
