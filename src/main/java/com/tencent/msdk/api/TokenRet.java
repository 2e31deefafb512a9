package com.tencent.msdk.api;

/**
 * One token of a login: its type (6 Facebook access, 7 Facebook pay, 8 guest access), value and
 * expiry in epoch seconds (0 when it does not expire).
 */
public class TokenRet {
    public int type;
    public String value;
    public long expiration;

    /**
     * Leaves type 0, value null and expiration 0 until the fields are set.
     */
    public TokenRet() {
    }

    public TokenRet(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }
}
