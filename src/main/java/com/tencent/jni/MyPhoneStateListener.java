/*
 * Reports the mobile data signal level to native code through GLThread.ufoOnWirelessSignalChanged,
 * on the SIGNAL_GPRS channel, but only while the Wi-Fi radio is disabled. A data disconnection
 * sends SIGNAL_NONE at once. A signal-strength change maps the GSM ASU or CDMA dBm reading to one
 * of five levels, and only when an active network is connected or connecting. The Activity is held
 * only to look up system services in both callbacks.
 */
package com.tencent.jni;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.gles.GLThread;

class MyPhoneStateListener extends PhoneStateListener
{
    /**
     * Used only as a Context for the Wi-Fi and connectivity service lookups, so it must be
     * non-null before any callback fires.
     */
    private Activity mActivity = null;

    public MyPhoneStateListener(Activity activity)
    {
        mActivity = activity;
    }

    /* DATA_CONNECTED    2    Data connection is active. */
    /* DATA_CONNECTING   1    Data connection is being established. */
    /* DATA_DISCONNECTED 0    No data connection. */
    /* DATA_SUSPENDED    3    Data connection is suspended. */
    public void onDataConnectionStateChanged(int state, int networkType)
    {
        super.onDataConnectionStateChanged(state, networkType);

        switch (state)
        {
            // Only the disconnected state is handled here; connecting, connected and suspended
            // send nothing and leave the level to onSignalStrengthsChanged.
            case TelephonyManager.DATA_DISCONNECTED:
                WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
                boolean bIsWifi = wifiManager.isWifiEnabled();

                // This checks whether the Wi-Fi radio is enabled, not whether it is connected, so
                // an enabled but unassociated Wi-Fi still suppresses the report.
                if (!bIsWifi)
                    GLThread.ufoOnWirelessSignalChanged(JNIInterface.SIGNAL_GPRS, /* 无信号 */ JNIInterface.SIGNAL_NONE);
                break;

            default:
                break;
        }
    }

    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);

        // This default is only sent from inside the connected branch, so with Wi-Fi on or no
        // active network nothing is reported at all.
        int nSignalLevel = JNIInterface.SIGNAL_NONE;

        WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
        boolean bIsWifi = wifiManager.isWifiEnabled();

        if (!bIsWifi)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, hence the null
            // check before the state test.
            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting())
            {
                int asu;

                // isGsm is true for GSM and WCDMA, whose strength comes as ASU from 0 to 31, with
                // 99 meaning unknown.
                if (signalStrength.isGsm())
                {
                    // GSM or Wcdma
                    asu = signalStrength.getGsmSignalStrength();

                    // For example, ASU 20 fails >25 and passes >15 to give VERYGOOD, ASU 5 gives
                    // FAIR and ASU 2 gives POOR.
                    if (asu == 99)
                        // 信号无法检测或不可用
                        nSignalLevel = JNIInterface.SIGNAL_NONE;
                    else if (asu > 25)
                        nSignalLevel = JNIInterface.SIGNAL_EXCELLENT;
                    else if (asu > 15)
                        nSignalLevel = JNIInterface.SIGNAL_VERYGOOD;
                    else if (asu > 7)
                        nSignalLevel = JNIInterface.SIGNAL_AVERAGE;
                    else if (asu > 3)
                        nSignalLevel = JNIInterface.SIGNAL_FAIR;
                    else
                        nSignalLevel = JNIInterface.SIGNAL_POOR;
                }
                else
                {
                    // CDMA
                    asu = signalStrength.getCdmaDbm();
                    // CDMA dBm readings are negative, so zero or above counts as no reading; for
                    // example -80 gives AVERAGE and -100 or lower gives SIGNAL_NONE.
                    if (asu >= 0)
                        nSignalLevel = JNIInterface.SIGNAL_NONE;
                    else if (asu > -65)
                        nSignalLevel = JNIInterface.SIGNAL_EXCELLENT;
                    else if (asu > -75)
                        nSignalLevel = JNIInterface.SIGNAL_VERYGOOD;
                    else if (asu > -85)
                        nSignalLevel = JNIInterface.SIGNAL_AVERAGE;
                    else if (asu > -95)
                        nSignalLevel = JNIInterface.SIGNAL_FAIR;
                    else if (asu > -100)
                        nSignalLevel = JNIInterface.SIGNAL_POOR;
                    else
                        nSignalLevel = JNIInterface.SIGNAL_NONE;
                }

                // This fires on every strength callback, even when the computed level is unchanged
                // from the previous one.
                GLThread.ufoOnWirelessSignalChanged(JNIInterface.SIGNAL_GPRS, nSignalLevel);
            }
        }
    }
}
