package com.tencent.msdk.api;

/**
 * The app ids and keys the game hands to WGPlatform.Initialized.
 */
public class MsdkBaseInfo {
    /**
     * WeGame.Initialized copies only fbAppId, wxAppKey and qkAppId of these fields.
     */
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String wxAppKey;
    public String fbAppId;
    public String fbAppKey;
    public String offerId;
    public String qkAppId;
    public String qkAppKey;
    public String beaconKey;
    public String mtaKey;
    public String buglyId;
}
