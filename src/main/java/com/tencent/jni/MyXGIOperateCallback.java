/*
 * After push registration succeeds, replaces the device's push tag with one built from the login
 * platform and game version. Any exception in the tag calls is swallowed, and a failed
 * registration does nothing.
 */
package com.tencent.jni;

import android.app.Activity;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.msdk.WeGame;

class MyXGIOperateCallback implements XGIOperateCallback
{
    /**
     * The -1 defaults are always overwritten by the constructor.
     */
    private int                 gameVersion      = -1;
    private int                 platform= -1;
    private Activity            mActivity= null;

    public MyXGIOperateCallback(int _gameVersion, int _platform, Activity _mActivity)
    {
        this.gameVersion            = _gameVersion;
        this.platform               = _platform;
        this.mActivity              = _mActivity;
    }

    @Override
    public void onSuccess(Object data, int flag)
    {
        try
        {
            String tagname = "";

            // A platform other than the two handled here leaves the prefix empty, so only the
            // version suffix forms the tag.
            switch (platform)
            {
            case WeGame.WXPLATID:
            {
                // 微信Tag
                tagname = "WX";
                break;
            }
                    
            case WeGame.QQPLATID:
            {
                // QQTag
                tagname = "QQ";
                break;
            }

            default:
                break;
            }

            // For example, platform WXPLATID with gameVersion 5 gives "WX_Ver5".
            tagname += "_Ver" + gameVersion;
            
            // Drop the tags of earlier versions before setting the current one
            XGPushManager.deleteTag(mActivity, "WX_Ver40010");
            // Each deleted tag has the same prefix and _Ver form that tagname is built with.
            XGPushManager.deleteTag(mActivity, "WX_Ver40011");
            XGPushManager.deleteTag(mActivity, "WX_Ver40012");
            XGPushManager.deleteTag(mActivity, "QQ_Ver40010");
            XGPushManager.deleteTag(mActivity, "QQ_Ver40011");
            XGPushManager.deleteTag(mActivity, "QQ_Ver40012");
            
            XGPushManager.setTag(mActivity, tagname);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onFail(Object data, int errCode, String msg)
    {
    }
}
