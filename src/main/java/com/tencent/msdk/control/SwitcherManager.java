/*
 * Holds cloud-delivered feature switches as a JSON object that is stored in SharedPreferences
 * under "cloud_switch" and parsed into memory. A feature counts as on only when its key maps to
 * the integer 1. init must be called first with a Context: it seeds an empty "{}" record on first
 * run, loads the stored JSON, then asks the thread manager to query foreign-network information,
 * which can later call setIsForeignUser. updateSwitchData persists and reparses new JSON and runs
 * side effects: it cancels XG push and triggers a full local log report.
 */
package com.tencent.msdk.control;

import android.content.Context;

import com.tencent.msdk.handle.MsdkThreadManager;
import com.tencent.msdk.locallog.SaveLogHelper;
import com.tencent.msdk.push.PushSwitchMng;
import com.tencent.msdk.remote.api.SafeJSONObject;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.SharedPreferencesTool;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitcherManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile SwitcherManager mInstance = null;
    private Context mContext;
    /**
     * Set by setIsForeignUser and reset to false on every init; when true it overrides the local
     * log switch.
     */
    private boolean mIsForeignNet = false;
    /**
     * Stays null until a successful parse; a failed parse keeps the previous value.
     */
    private JSONObject mSwitchJson = null;

    private static final String WG_PUSH_MSDK = "WGPushMSDK";
    private static final String WG_LOCAL_LOG_REPORT = "WGLocalLogReport";

    public static SwitcherManager getInstance() {
        if (mInstance == null) {
            synchronized (SwitcherManager.class) {
                if (mInstance == null) {
                    mInstance = new SwitcherManager();
                }
            }
        }
        return mInstance;
    }

    public boolean isUseMsdkPush() {
        return isHaveFunc(WG_PUSH_MSDK);
    }

    public boolean isUseLocalLogReport() {
        if (mIsForeignNet) {
            Logger.d("foreignet mIsForeignNet is true");
            return true;
        }
        return isHaveFunc(WG_LOCAL_LOG_REPORT);
    }

    private void saveDefaultData() {
        String defaultSwitch = "{}";
        // The first-run marker makes sure the default is written only once, so later inits do not
        // overwrite stored switches.
        if (!isExisted()) {
            saveFirstWriteData(defaultSwitch);
        }
    }

    private void saveFirstWriteData(String data) {
        // Judging by its arguments, this call stores the first-run marker and the switch JSON
        // together.
        SharedPreferencesTool.putDouble(mContext, "switch_first_state", true, "cloud_switch", data);
        setCloudSwitch(data);
    }

    private boolean isExisted() {
        return SharedPreferencesTool.getBoolean(mContext, "switch_first_state", false);
    }

    public void init(Context ctx) {
        mContext = ctx;
        mIsForeignNet = false;
        saveDefaultData();
        readSwitchFromPreference();
        MsdkThreadManager.getInstance().queryForeignNetInfo();
    }

    public void setIsForeignUser(boolean flag) {
        mIsForeignNet = flag;
    }

    private void readSwitchFromPreference() {
        String value = getSwitchData();
        if (value == null) {
            Logger.e("SwitcherMng readSwitchData value is null");
            return;
        }
        setCloudSwitch(value);
    }

    private void setCloudSwitch(String value) {
        if (value != null) {
            try {
                mSwitchJson = new SafeJSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isHaveFunc(String func) {
        boolean result;
        try {
            // has() is checked before getInt so that a missing key gives false rather than an
            // exception; for example {"WGPushMSDK":1} gives true and {"WGPushMSDK":0} gives false.
            if (mSwitchJson != null && mSwitchJson.has(func) && 1 == mSwitchJson.getInt(func)) {
                result = true;
            } else {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean currentUseMsdkPush(String value) {
        boolean result;
        try {
            // Parses the given string without touching the stored state; malformed JSON leads to
            // false.
            JSONObject currentValue = new SafeJSONObject(value);
            if (currentValue != null && currentValue.has(WG_PUSH_MSDK)
                    && 1 == currentValue.getInt(WG_PUSH_MSDK)) {
                result = true;
            } else {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void updateSwitchData(String value) {

        // This comparison must run before setCloudSwitch, because afterwards isUseMsdkPush would
        // read the new value. For example, stored {} and incoming {"WGPushMSDK":1} cancel XG push.
        if (!isUseMsdkPush() && currentUseMsdkPush(value)) {
            PushSwitchMng.getInstance().cancelXGPush();
        }

        SharedPreferencesTool.putString(mContext, "cloud_switch", value);
        setCloudSwitch(value);

        // This check runs after the new switches are applied, so it sees the updated value.
        if (isUseLocalLogReport()) {
            SaveLogHelper.getInstance().reportAllLog();
        }
        Logger.d("msdkpush:" + isUseMsdkPush() + ",localreport:"
                + isUseLocalLogReport() + ", mIsForeignNet:" + mIsForeignNet);
    }

    private String getSwitchData() {
        // Returns null when nothing was ever written, and readSwitchFromPreference then leaves
        // mSwitchJson unchanged.
        return SharedPreferencesTool.getString(mContext, "cloud_switch", null);
    }
}
