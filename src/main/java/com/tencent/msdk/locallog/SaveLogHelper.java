/*
 * saveLog and reportAllLog share one list under this object's lock, so lines added while a report
 * is being built go into the next report. Each report is posted on a new thread by
 * HttpRequestManager, with this object as the listener, and the callbacks only log the outcome.
 * Lines already taken out are not put back when the post fails.
 */
package com.tencent.msdk.locallog;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.communicator.HttpRequestManager;
import com.tencent.msdk.communicator.IHttpRequestListener;
import com.tencent.msdk.communicator.UrlManager;
import com.tencent.msdk.request.BaseRequest;
import com.tencent.msdk.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the MSDK log lines until they are reported to the MSDK server.
 */
public class SaveLogHelper implements IHttpRequestListener {
    private static final int WHAT_LOG_REPORT = 6100;

    private static volatile SaveLogHelper instance = null;

    /**
     * Guarded by this object's lock; both methods that touch the list synchronize on it.
     */
    private final List<String> mLogs = new ArrayList<String>();

    public static SaveLogHelper getInstance() {
        if (instance == null) {
            synchronized (SaveLogHelper.class) {
                if (instance == null) {
                    instance = new SaveLogHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void saveLog(String line) {
        mLogs.add(line);
    }

    /**
     * Posts the kept lines, as "logs" beside the common request fields, and forgets them.
     */
    public void reportAllLog() {
        JSONArray logs;
        synchronized (this) {
            // Copying and clearing under one lock means no line is reported twice or lost between
            // the two steps.
            logs = new JSONArray(mLogs);
            mLogs.clear();
        }
        JSONObject json = new BaseRequest().getBaseJson();
        try {
            // With no lines kept, the report is still sent, with "logs":[].
            json.put("logs", logs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = UrlManager.getUrl("/log/report", WeGame.getInstance().getPlatId());
        new HttpRequestManager(this).postTextAsyncLogin(url, json.toString(), WHAT_LOG_REPORT);
    }

    @Override
    public void onSuccess(String netContent, int statusCode, int what) {
        Logger.d("log report statusCode:" + statusCode + " content:" + netContent);
    }

    @Override
    public void onFailure(String errorContent, int statusCode, int what) {
        Logger.d("log report failed:" + errorContent);
    }
}
