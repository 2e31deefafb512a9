/*
 * Guest register and login calls are queued on one single-thread executor, so they run in the
 * order they were submitted and never overlap. queryForeignNetInfo does not use that queue; it
 * posts through HttpRequestManager on a thread of its own. The foreign-network answer is parsed on
 * that network thread and stored in SwitcherManager.
 */
package com.tencent.msdk.handle;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.communicator.HttpRequestManager;
import com.tencent.msdk.communicator.IHttpRequestListener;
import com.tencent.msdk.communicator.UrlManager;
import com.tencent.msdk.control.SwitcherManager;
import com.tencent.msdk.guest.GuestHelper;
import com.tencent.msdk.remote.api.SafeJSONObject;
import com.tencent.msdk.request.BaseRequest;
import com.tencent.msdk.tools.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs MSDK work off the main thread, one task after another.
 */
public class MsdkThreadManager {
    /**
     * Passed as what and returned unchanged in the callbacks; the listener below serves only this
     * request, so it does not check the value.
     */
    private static final int WHAT_FOREIGN_NET = 6101;

    private static volatile MsdkThreadManager instance = null;

    /**
     * Never shut down, so its single worker thread lives as long as the process.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static MsdkThreadManager getInstance() {
        if (instance == null) {
            synchronized (MsdkThreadManager.class) {
                if (instance == null) {
                    instance = new MsdkThreadManager();
                }
            }
        }
        return instance;
    }

    public void guestRegister(final String id) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, after any earlier queued register or login has
                // finished.
                GuestHelper.getInstance().SendRegister(id);
            }
        });
    }

    public void guestLogin(final String id) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GuestHelper.getInstance().SendLogin(id);
            }
        });
    }

    /**
     * Asks the MSDK server whether this device is on a foreign network; the answer
     * {"ret":0,"is_foreign":1} marks it foreign, {"ret":0,"is_foreign":0} not.
     */
    public void queryForeignNetInfo() {
        // The platform id is read when the query is sent, so before any successful login the URL
        // carries platid=0.
        String url = UrlManager.getUrl("/foreign/netinfo", WeGame.getInstance().getPlatId());
        String body = new BaseRequest().getBaseJson().toString();
        new HttpRequestManager(new IHttpRequestListener() {
            @Override
            public void onSuccess(String netContent, int statusCode, int what) {
                Logger.d("foreign net statusCode:" + statusCode + " content:" + netContent);
                // An answer that is not 200, or that has no body, leaves the foreign flag
                // unchanged.
                if (statusCode != 200 || netContent == null) {
                    return;
                }
                try {
                    JSONObject json = new SafeJSONObject(netContent);
                    // A non-zero ret leaves the flag as it was; an is_foreign value other than 1,
                    // such as 2, counts as not foreign, and a missing key throws and is only
                    // printed.
                    if (json.getInt("ret") == 0) {
                        SwitcherManager.getInstance().setIsForeignUser(json.getInt("is_foreign") == 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorContent, int statusCode, int what) {
                Logger.d("foreign net query failed:" + errorContent);
            }
        }).postTextAsyncLogin(url, body, WHAT_FOREIGN_NET);
    }
}
