/*
 * The result of a share, which WeGameNotifyGame hands to the game engine.
 */
package com.tencent.msdk.api;

public class ShareRet {
    public int platform;
    public int flag;
    public String desc;
}
