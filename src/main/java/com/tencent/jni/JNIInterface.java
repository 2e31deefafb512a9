/*
 * Bridges native game code to Android services, so each public method is a call target that
 * answers from system managers, the launch Intent or local state. The view, edit-box, webview,
 * browser, keyboard, brightness and video-start calls instead pack their arguments into a Bundle
 * or Message and post it to mUfoHandler, which acts on it later, so their return values never
 * reflect the outcome. Audio runs on two paths: MediaPlayer instances kept in background and
 * effect maps keyed by their hashCode, and a SoundPool for short effects whose samples are cached
 * by path in mFilePathSounds. Most access to these maps and to the paused flags synchronizes on
 * this instance. Hall launch extras are read once in the constructor and exposed through getters,
 * and local push times are kept in mVecLocalPush so the scheduled notifications can be rebuilt
 * after a single one is cancelled.
 */
package com.tencent.jni;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.util.BaseResUtill;
import com.tencent.wtlogin.IGameLoginListener;
import com.tencent.wtlogin.WTLoginInterface;
import com.tencent.wtlogin.WtloginManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Vector;

public class JNIInterface {
    /**
     * Content URI of the preferred-APN row; getApnProxy and ufoGetApnInfo read it, and setApnType
     * writes an apn_id into it.
     */
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Used two ways: ufoHideKeyboard treats it as a wait in milliseconds, while ufoSetWifiEnabled
     * treats it as a cap on one-millisecond sleep iterations.
     */
    private static final int WAIT_MILLISECONDS = 3000;
    private ActivityMain mActivity;
    private Vibrator mVibrator;
    /**
     * Screen-bright wake lock created in the constructor; only ufoSetKeepScreenOn acquires or
     * releases it, guarded by mKeepScreenOn.
     */
    private PowerManager.WakeLock mWakeLock;
    private UfoHandler mUfoHandler;
    private PowerManager mPowerManager;
    /**
     * Mirrors whether mWakeLock is currently held, so that repeated keep or release requests do
     * not acquire or release it twice.
     */
    private boolean mKeepScreenOn;
    /**
     * Replaced with a new pool by ufoSoundStop(), so code must read this field each time rather
     * than hold on to an old reference.
     */
    public SoundPool mSoundPool;
    /**
     * Kept in a field so that the replacement pool created in ufoSoundStop() can be given the same
     * load-complete handler.
     */
    private OnLoadCompleteListener mOnLoadCompleteListener;
    //保存声音文件
    public Map<String, SoundPoolItem> mFilePathSounds;
    /**
     * MediaPlayers started as background sounds, keyed by the player's hashCode, which is also the
     * id returned to the caller.
     */
    private HashMap<Integer, MyMediaPlayer> mMediaPlayerBackground;
    /**
     * MediaPlayers started as effects, keyed the same way; ids from this map and from SoundPool
     * share one int space, so MediaPlayer maps are always searched first.
     */
    private HashMap<Integer, MyMediaPlayer> mMediaPlayerEffect;
    /**
     * Players that reported completion; they are not released inside the callback but at the start
     * of the next play call, which drains this list under the instance lock.
     */
    private ArrayList<MediaPlayer> mMediaPlayerListReleased; // 存储废弃的MediaPlayer列表
    /**
     * Set by the global ufoSoundPause() and cleared by ufoSoundResume(), so a second pause or
     * resume in a row does nothing; the per-id variants leave it untouched.
     */
    private boolean mMediaPlayerPaused;
    /**
     * Same role as mMediaPlayerPaused, but for the video players in mMediaPlayerVideo.
     */
    private boolean mMediaPlayerVideoPaused;
    /**
     * Set only from the constructor when the launch Intent marks a hall start; notifyHallLoginSuc
     * sends its broadcast only while this is true.
     */
    private boolean mStartedFromHall = false;
    /**
     * Together with FULL_BRIGHTNESS this gives the linear map in setBrightness, which shifts every
     * level up by 5/250 before clamping to 1.0.
     */
    private static final float MIN_BRIGHTNESS = 5;
    private static final float FULL_BRIGHTNESS = 250;
    private static final float MAX_BRIGHTENESS = 255;
    /**
     * Draw filter for renderText: the clear mask is 0 and the set mask holds five paint flags, so
     * every paint drawn through the canvas gets anti-aliasing, subpixel and linear text, bitmap
     * filtering and dithering.
     */
    static PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.DITHER_FLAG);

    //网络类型
    private final static int APNTYPE_UNKNOWN = 0;
    /**
     * Codes returned by getApnType and accepted by setApnType; although they are distinct powers
     * of two, getApnType returns exactly one of them and never a combination.
     */
    private final static int APNTYPE_DEFAULT = 1;
    private final static int APNTYPE_CMNET = 2;
    private final static int APNTYPE_CMWAP = 4;
    private final static int APNTYPE_WIFI = 8;
    private final static int APNTYPE_UNINET = 16;
    private final static int APNTYPE_UNIWAP = 32;
    private final static int APNTYPE_NET = 64;
    private final static int APNTYPE_WAP = 128;
    private final static int APNTYPE_CTNET = 256;
    private final static int APNTYPE_CTWAP = 512;
    private final static int APNTYPE_CMWIFI = 1024;
    private final static int APNTYPE_UNIWIFI = 2048;
    private final static int APNTYPE_CTWIFI = 4096;
    private final static int APNTYPE_UNI3GNET = 8192;
    private final static int APNTYPE_UNI3GWAP = 16384;
    private final static int APNTYPE_HKWIFI = 32768;

    /**
     * Flag values that ufoCheckSimulatorDevice adds together; each is added at most once, so the
     * sum equals their bitwise OR and each bit can be tested on its own.
     */
    private final static int SIMULATOR_NOTSIMULATOR = 0;                   //正常设备
    private final static int SIMULATOR_ZEROIMEI = 1;                       //零IMEI
    private final static int SIMULATOR_BUILDNORMALPROPERTY = 2;            //build的property有问题
    private final static int SIMULATOR_BUILDBRANDANDDEVICE = 4;            //build的brand和device有问题
    private final static int SIMULATOR_BUILDPRODUCT = 8;                   //build的product名称有问题
    private final static int SIMULATOR_EXITSQEMUSO = 16;                   //checkQemuSoFile
    private final static int SIMULATOR_EXITQEMUTRACE = 32;                 //checkQemuTraceFile
    private final static int SIMULATOR_EXITQEMUPROPS = 64;                   //checkQemuConfig

    /**
     * Column of the preferred-APN row read by getApnProxy; a non-empty value is how getApnType
     * tells a wap-style "#777" connection from a net-style one.
     */
    public static final String APN_PROP_PROXY = "proxy";

    /**
     * Index values accepted by ufoGetApnInfo: APN_ID selects a BSSID or row _id, and APN_NAME
     * selects an SSID or row name.
     */
    private static final int APN_ID = 0;
    private static final int APN_NAME = 1;

    /**
     * Table of all carrier APN rows; setApnType searches it for the current row whose apn column
     * matches.
     */
    private static Uri APN_URI = Uri.parse("content://telephony/carriers");


    /**
     * Set only through setMMd5Pwd, either from the hall launch extra in the constructor or by
     * other callers, and read by getMMd5Pwd and notifyHallLoginSuc.
     */
    private byte[] mMd5Pwd;
    private String mAccount;
    //for wt login
    private IGameLoginListener mWTloginListener;
    /**
     * Created once in the constructor and shared by ufoRegisterWirelessSignalCallback and
     * ufoUnregisterWirelessSignalCallback, so unregistering removes exactly the instance that was
     * registered.
     */
    private MyPhoneStateListener mMyPhoneStateListener;
    /**
     * Video players keyed by hashCode, which is also the video id handed back to native code and
     * passed to GLThread.ufoVideoCallback.
     */
    HashMap<Integer, MyVideoMediaPlayer> mMediaPlayerVideo;
    /**
     * Read from the "sid" launch extra during a hall start and returned by getMSID; it stays null
     * otherwise.
     */
    private String SID;
    /**
     * This field and the six after it are filled from launch extras only during a hall start and
     * are returned by getByteArray with indices 0 to 6, in declaration order.
     */
    private byte[] A8;
    private byte[] PC_D3_GTKEY_ST;
    private byte[] PC_D3_ST;
    private byte[] MB_D3_GTKEY_ST;
    private byte[] MB_D3_ST;
    private byte[] MB_ENCRYPT_A8_AUTH;
    private byte[] MB_ENCRYPT_D3_AUTH;
    // 本地推送时间列表（秒）
    private Vector<Integer> mVecLocalPush = new Vector<>();


    /**
     * The two groups below reuse the values 0 and 1, so a number means something only together
     * with the group it came from.
     */
    public static final int SIGNAL_WIFI = 0;//wifi
    public static final int SIGNAL_GPRS = 1;//移动网
    public static final int SIGNAL_EXCELLENT = 0;       // 信号很好
    public static final int SIGNAL_VERYGOOD = 1;        // 信号好
    public static final int SIGNAL_AVERAGE = 2;         // 信号一般。
    public static final int SIGNAL_FAIR = 3;            // 信号较弱。
    public static final int SIGNAL_POOR = 4;            // 信号差。
    public static final int SIGNAL_NONE = 5;            // 无信号

    //视频状态
    public static final int VIDEO_NOT_FOUND = 0;// 视频未找到
    /**
     * Status codes sent to GLThread.ufoVideoCallback; this file itself sends only VIDEO_NOT_FOUND,
     * from ufoVideoPlay.
     */
    public static final int VIDEO_START = 1;    // 视频播放开始
    public static final int VIDEO_ERROR = 2;    // 错误
    public static final int VIDEO_FINISH = 3;   // 播放完成
    public static final int VIDEO_PAUSE = 4;   // 暂停
    public static final int VIDEO_RESUME = 5;   // 播放
    public static final int VIDEO_REPEAT = 6;   // 循环

    //解压资源
    public static final int Key_UnzipRes = 1;
    /**
     * Key_UnzipRes is a request id for ufoGeneralPlatformRequest, while the values below are
     * matched against bytes of its payload; that is why Key_UnzipRes_Finish can share the value 1.
     */
    public static final int Key_UnzipRes_Finish = 1;
    public static final int Key_UnzipRes_Percent = 2;
    public static final int Key_UnzipRes_InProgress = 3;

    /**
     * Takes the activity, casts it to ActivityMain (any other Activity throws ClassCastException),
     * builds the audio maps and SoundPool, registers the login listener and, on a hall start,
     * copies the account and ticket extras from the launch Intent.
     */
    public JNIInterface(Activity activity) {

        mActivity = (ActivityMain) activity;

        mVibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
        mUfoHandler = new UfoHandler(activity);
        mPowerManager = (PowerManager) mActivity.getSystemService(Service.POWER_SERVICE);
        // Creating the lock does not acquire it; ufoSetKeepScreenOn decides when it is held.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        mKeepScreenOn = false;
        mMediaPlayerBackground = new HashMap<>();
        mMediaPlayerEffect = new HashMap<>();
        mMediaPlayerListReleased = new ArrayList<MediaPlayer>();
        mMediaPlayerVideo = new HashMap<>();
        mMediaPlayerPaused = false;
        mFilePathSounds = new HashMap<>();
        // A pool of at most 10 simultaneous streams on the music stream; the last argument is the
        // sample-rate quality, which SoundPool does not use.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // SoundPool.load is asynchronous, so a newly loaded effect is started here rather than in
        // ufoSoundPlay, using the volume and loop stored in its SoundPoolItem when it was first
        // requested.
        mSoundPool.setOnLoadCompleteListener(mOnLoadCompleteListener = new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // mFilePathSounds is keyed by path, so the sample id has to be found by scanning
                // the values; the scan stops at the first match, and the load status is not
                // checked.
                Iterator<Entry<String, SoundPoolItem>> iter = mFilePathSounds.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, SoundPoolItem> entry = iter.next();
                    if (sampleId == entry.getValue().soundId) {
                        entry.getValue().streamId = soundPool.play(sampleId, entry.getValue().volume, entry.getValue().volume, 1, entry.getValue().loop, 1);
                        break;
                    }
                }
            }
        });
        //登陆用的
        mWTloginListener = new WTLoginInterface();
        // The login manager is set up before the listener is attached, and the login requests in
        // ufoRequestAction depend on both having happened.
        WtloginManager.init(activity);
        WtloginManager.getInstance().setGameLoginListener(mWTloginListener);

        //注册手机信号强度监听，获取手机基站状况
        mMyPhoneStateListener = new MyPhoneStateListener(mActivity);

        // Everything in this block runs only when the launcher set KEY_START_FROM_HALL; otherwise
        // the account, password, SID and ticket fields all stay null.
        boolean is_from_hall = mActivity.getIntent().getBooleanExtra(
                "KEY_START_FROM_HALL", false);
        if(is_from_hall){
            // String.valueOf on a long never gives null or an empty string; a missing extra
            // becomes "0".
            String account = String.valueOf(mActivity.getIntent().getLongExtra("KEY_CURACCOUNT", 0));
            byte[] md5Pwd = mActivity.getIntent().getByteArrayExtra("KEY_CUR_PWD");
            System.out.println("[JNIInterface] mAccount="+account+",mMd5Pwd="+md5Pwd);
            // A missing or empty password extra is replaced with a new 16-byte array so that the
            // length check below passes.
            if(md5Pwd==null || md5Pwd.length==0){
                md5Pwd = new byte[16];
                for(int i=0;i<16;i++)
                    md5Pwd[i] = 0;
            }
            // Only here is mStartedFromHall set, and always together with the account and
            // password, so notifyHallLoginSuc can rely on all three.
            if(account!=null&&account.length()>0&&md5Pwd!=null&&md5Pwd.length>0){
                setMStartedFromHall(is_from_hall);
                setMAccount(account);
                setMMd5Pwd(md5Pwd);
            }
            // The ticket extras are copied without checks; any that are absent come back null from
            // getByteArray.
            SID = mActivity.getIntent().getStringExtra("sid");
            A8 = mActivity.getIntent().getByteArrayExtra("a8");
            PC_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3_gtkey_st");
            PC_D3_ST = mActivity.getIntent().getByteArrayExtra("d3_st");
            MB_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3a_gtkey_st");
            MB_D3_ST = mActivity.getIntent().getByteArrayExtra("d3a_st");
            MB_ENCRYPT_A8_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_auth");
            MB_ENCRYPT_D3_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_d3_auth");
        }

    }

    //获取安装包路径
    public String ufoGetApplicationSourceDir() {
        // Asks PackageManager for this application's own ApplicationInfo and returns the path of
        // its installed package file; any exception is swallowed and "" is returned.
        String ret = "";

        try {
            String pkgstr = mActivity.getApplication().getPackageName();
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(pkgstr, 0);
            ret = info.sourceDir;

        } catch (Exception e) {
        }

        return ret;
    }

    //获取渠道号
    public String ufoGetStateChannel() {
        // Returns "" instead of null when the extra is absent, so native callers always get a
        // string.
        String ret = mActivity.getIntent().getStringExtra("KEY_REPORT_STATCHANNEL");
        if (ret == null)
            ret = "";

        return ret;
    }

    //获取渠道
    public String ufoGetHallChannel() {
        // Same pattern as ufoGetStateChannel, reading a different extra of the launch Intent.
        String ret = mActivity.getIntent().getStringExtra("KEY_INTENT_REPORT_HALLCHANNEL");
        if (ret == null)
            ret = "";

        return ret;
    }

    //获取forgather信息
    public String ufoGetForgatherLaunchKey() {
        // The raw value, which may be null, is logged before the null is replaced with "".
        String ret = mActivity.getIntent().getStringExtra("HALL_PARTY_INFO");
        Log.i("java forgather",String.format("-------- launch key: %s",ret));
        if (ret == null)
            ret = "";
        return ret;
    }

    // ufo请求操作
    public void ufoRequestAction(int modelID, String[] stringArray, int[] intArray) {

        // Dispatches on modelID: 4 logs in, 7 cancels a login, 5 sends a verification code, 6
        // refreshes it, 10 to 12 only log, and any other id is ignored. Each case catches its own
        // exceptions, so a short stringArray only prints a stack trace.
        Log.d("JNIInterface", "modelID=" + modelID);
        for (int i = 0; stringArray != null && i < stringArray.length; i++) {
            Log.d("JNIInterface", "stringArray=" + stringArray[i]);
        }
        // 整型参数可能是密码，只记录长度
        if (intArray != null) {
            Log.d("JNIInterface", "intArray.length=" + intArray.length);
        }
        switch (modelID) {
            case 4: {
                try {
                    // Case 4 expects stringArray[0] to be the account and stringArray[1] to be
                    // "true" or anything else; a null or empty intArray takes the branch without a
                    // password.
                    if (intArray != null && intArray.length > 0) {
                        byte[] md5Pwd = new byte[intArray.length];
                        // Each int carries one byte and the cast keeps its low 8 bits, so 200
                        // becomes -56 and 256 becomes 0.
                        for (int j = 0; j < intArray.length; j++)
                            md5Pwd[j] = (byte) intArray[j];
                        Log.d("JNIInterface", "WtloginManager.getInstance().login start with psw");
                        // Only the exact string "true" maps to true; "TRUE" or "1" map to false.
                        WtloginManager.getInstance().login(stringArray[0], "true".equals(stringArray[1]) ? true : false, md5Pwd);
                        Log.d("JNIInterface", "WtloginManager.getInstance().login end with psw");
                    } else {
                        Log.d("JNIInterface", "WtloginManager.getInstance().login start without psw");
                        // Without a password a new 16-byte array is passed, so login always
                        // receives a non-null array.
                        byte[] md5Pwd = new byte[16];
                        WtloginManager.getInstance().login(stringArray[0], "true".equals(stringArray[1]) ? true : false, md5Pwd);
                        Log.d("JNIInterface", "WtloginManager.getInstance().login end without psw");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Case 7 needs no arguments, so null arrays are fine here.
            case 7: {
                try {
                    WtloginManager.getInstance().cancelLogin();
                    Log.d("JNIInterface", "[MODEL_ID_CANCEL_WT_LOGIN]");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Case 5 passes stringArray[0] as the account and stringArray[1] as the code; only the
            // account is logged.
            case 5: {
                try {
                    WtloginManager.getInstance().MSFsendLoginVerifyCode(stringArray[0], stringArray[1]);
                    Log.d("JNIInterface", "[MSFsendLoginVerifyCode] uin=" + stringArray[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Case 6 needs only stringArray[0].
            case 6: {
                try {
                    WtloginManager.getInstance().MSFrefreshLoginVerifyCode(stringArray[0]);
                    Log.d("JNIInterface", "[MSFrefreshLoginVerifyCode] uin=" + stringArray[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Cases 10 to 12 only write log lines; case 11 reads stringArray[0], so a null array
            // reaches the catch block.
            case 10:
                try {
                    Log.v("apppay", "apppay:model_id_apppay");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    Log.v("apppay", "apppay:change pay env:" + stringArray[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    Log.v("apppay", "apppay:model_id_apppay");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    // 打开URL
    public void openURL(String url) {
        // Delegates to launchBrowser, which posts the URL to the handler instead of opening it on
        // the calling thread.
        launchBrowser(url);
    }

    // 打电话
    public void callPhone(String sPhoneNum) {
        // ACTION_CALL places the call directly instead of opening the dialer; the number is put
        // into a tel: URI without any checks.
        mActivity.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + sPhoneNum)));
    }

    // 退出过程
    public void exit() {
        // Kills the whole process at once, so no activity lifecycle callbacks run and nothing in
        // this object is released first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 振动
    public void vibrate(int milliseconds) {
        // Uses the Vibrator fetched in the constructor; vibrateCancel stops a vibration that is
        // still running.
        mVibrator.vibrate(milliseconds);
    }

    // 取消振动
    public void vibrateCancel() {
        mVibrator.cancel();
    }

    /**
     * Only id Key_UnzipRes is handled. cData[0] equal to 1 turns on the progress display, and
     * cData[1] equal to 1 turns on multi-threaded copying; for example {1, 0} gives progress with
     * one thread, and {} gives neither.
     */
    public void ufoGeneralPlatformRequest(int id, byte[] cData) {
        Log.i("JNIInterface", "[ufoGeneralPlatformRequest] id:" + id);
        switch (id) {
            case Key_UnzipRes:
                boolean shouldShowProgress = false;
                // The length checks let a short payload simply turn off the flags it lacks; a null
                // cData would throw here.
                if (cData.length >= 1) {
                    if (cData[0] == Key_UnzipRes_Finish) {
                        shouldShowProgress = true;
                    }
                }
                boolean shouldMutiThread = false;
                if (cData.length >= 2) {
                    if (cData[1] == 1) {
                        shouldMutiThread = true;
                    }
                }
                mActivity.startCopyRes(shouldShowProgress, shouldMutiThread);
                break;
        }
    }

    /**
     * Passes the id and payload straight to GLThread.ufoInterfaceExCallback without reading them.
     */
    public void ufoInterfaceExImpl(int id, byte[] cData) {
        GLThread.ufoInterfaceExCallback(id, cData);
    }

    //设置手机屏幕亮度
    public void setBrightness(float brightness) {

        // Maps the input linearly as (250·b + 5) / 250 and clamps at 1.0: b = 0 gives 0.02, b =
        // 0.5 gives 0.52, and b = 1 gives 1.02, which is clamped to 1.0. Negative inputs are not
        // clamped.
        float floatVule = (FULL_BRIGHTNESS * brightness + MIN_BRIGHTNESS) / FULL_BRIGHTNESS;
        if (floatVule > 1.0) {
            floatVule = 1.0f;
        }

        // The value travels in a Bundle under "brightness", and the handler applies it later, so
        // this call returns before the change happens.
        Bundle data = new Bundle();
        data.putFloat("brightness", floatVule);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_BRIGHTNESS;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    //获得连接的网络类型和网络接入点
    public int getApnType() {
        // Returns APNTYPE_WIFI for Wi-Fi; otherwise it classifies the lower-cased extra info of
        // the active network by prefix. It returns APNTYPE_UNKNOWN when there is no active
        // network, when no prefix matches, or when anything throws, for example when the extra
        // info is null.
        int netType = APNTYPE_UNKNOWN;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                String extraInfo = info.getTypeName();
                // The type name is upper-cased before comparing, so "wifi" and "WIFI" both match.
                if (extraInfo.toUpperCase().equals("WIFI")) {
                    netType = APNTYPE_WIFI;
                } else {
                    extraInfo = info.getExtraInfo();
                    extraInfo = extraInfo.toLowerCase();
                    // The order of these checks matters: "cmwap" and "uniwap" are tested before
                    // the bare "wap" and "net" prefixes. "3gwap" and "3gnet" do not start with
                    // those bare prefixes, so they reach their own cases.
                    if (extraInfo.startsWith("cmwap")) {
                        netType = APNTYPE_CMWAP;
                    } else if (extraInfo.startsWith("cmnet") || extraInfo.startsWith("epc.tmobile.com")) {
                        netType = APNTYPE_CMNET;
                    } else if (extraInfo.startsWith("uniwap")) {
                        netType = APNTYPE_UNIWAP;
                    } else if (extraInfo.startsWith("uninet")) {
                        netType = APNTYPE_UNINET;
                    } else if (extraInfo.startsWith("wap")) {
                        netType = APNTYPE_WAP;
                    } else if (extraInfo.startsWith("net")) {
                        netType = APNTYPE_NET;
                    } else if (extraInfo.startsWith("#777")) {
                        // For "#777" the preferred APN's proxy decides: no proxy or an empty one
                        // gives CTNET, and any non-empty proxy gives CTWAP.
                        String proxy = getApnProxy();
                        if (proxy == null || proxy.length() <= 0)
                            netType = APNTYPE_CTNET;
                        else
                            netType = APNTYPE_CTWAP;
                    } else if (extraInfo.startsWith("ctwap")) {
                        netType = APNTYPE_CTWAP;
                    } else if (extraInfo.startsWith("ctnet")) {
                        netType = APNTYPE_CTNET;
                    } else if (extraInfo.startsWith("3gwap")) {
                        netType = APNTYPE_UNI3GWAP;
                    } else if (extraInfo.startsWith("3gnet")) {
                        netType = APNTYPE_UNI3GNET;
                    }
                }
            }
        } catch (Exception exp) {
        }
        return netType;
    }

    /**
     * Queries the preferred-APN row and returns its proxy column, or null when the row set is
     * empty.
     */
    public String getApnProxy() {
        String proxy = null;
        ContentResolver resolver = mActivity.getContentResolver();
        // The query result is used without a null check, so a provider that returns no cursor
        // makes this throw; getApnType catches that.
        Cursor c = resolver.query(PREFERRED_APN_URI, null, null, null, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            proxy = c.getString(c.getColumnIndex(APN_PROP_PROXY));
        }
        c.close();

        return proxy;
    }

    /**
     * Maps one of eight carrier codes to an APN name, looks up the current carrier row with that
     * apn value, and writes its _id into the preferred-APN row. It returns true only if that
     * update changed at least one row.
     */
    public boolean setApnType(int apnType) {
        String apn = null;
        Cursor cursor = null;
        switch (apnType) {
            case APNTYPE_CMNET:
                apn = "cmnet";
                break;
            case APNTYPE_CMWAP:
                apn = "cmwap";
                break;
            case APNTYPE_UNINET:
                apn = "uninet";
                break;
            case APNTYPE_UNIWAP:
                apn = "uniwap";
                break;
            case APNTYPE_CTNET:
                apn = "ctnet";
                break;
            case APNTYPE_CTWAP:
                apn = "ctwap";
                break;
            case APNTYPE_UNI3GNET:
                apn = "3gnet";
                break;
            case APNTYPE_UNI3GWAP:
                apn = "3gwap";
                break;
        }
        // APNTYPE_WIFI, NET, WAP, DEFAULT and the remaining codes have no name in the switch, so
        // they return false here.
        if (apn == null) {
            return false;
        }

        // On API level 14 and above the method returns false without touching the provider.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 14) {
            return false;
        }

        try {
            ContentResolver resolver = mActivity.getContentResolver();
            // Matches the requested apn among rows flagged current = 1; only the first match is
            // used.
            String select = " apn = ? and current = 1";
            cursor = resolver.query(APN_URI, null, select, new String[]{apn.toLowerCase()}, null);

            String id = null;
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex("_id"));
            }
            if (cursor != null) {
                cursor.close();
            }

            // With no matching row the method falls through to return false without updating
            // anything.
            if (id != null) {
                ContentValues values = new ContentValues();
                values.put("apn_id", id);
                int result = resolver.update(PREFERRED_APN_URI, values, null, null);
                if (result > 0) {
                    return true;
                }
            }

        } catch (SQLException e) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * With Wi-Fi enabled it returns the BSSID or SSID of the current connection. Otherwise, below
     * API 14, it returns the _id or name of the preferred-APN row. Every other case, including an
     * index other than 0 or 1, returns "UNKNOWN".
     */
    public String ufoGetApnInfo(int index) {
        String ret = "UNKNOWN";

        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        // Only whether Wi-Fi is enabled is checked, not whether it is connected, so a null BSSID
        // can be returned.
        if (wifiManager.isWifiEnabled()) {
            if (index == APN_ID)
                ret = wifiManager.getConnectionInfo().getBSSID();
            else if (index == APN_NAME)
                ret = wifiManager.getConnectionInfo().getSSID();
        } else {
            // Returns "UNKNOWN" before querying the provider on API level 14 and above.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 14) {
                return ret;
            }

            Cursor c = null;
            ContentResolver resolver = mActivity.getContentResolver();
            try {
                // The empty-row check keeps "UNKNOWN" when there is no preferred APN, and the
                // finally block closes the cursor on every path.
                c = resolver.query(PREFERRED_APN_URI, null, null, null, null);
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                    if (index == APN_ID)
                        ret = c.getString(c.getColumnIndex("_id"));
                    else if (index == APN_NAME)
                        ret = c.getString(c.getColumnIndex("name"));
                }
            } catch (SQLException e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return ret;
    }

    /**
     * This method and the next two return fields of android.os.Build without changing them;
     * getSDKVersion returns the API level as a string.
     */
    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getSDKVersion() {
        return Build.VERSION.SDK;
    }

    // 显示视图
    public boolean showView(String viewFlag) {
        // Like the other view calls below, it posts a message naming the view by viewFlag and
        // returns true at once, whether or not such a view exists.
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SHOW_VIEW;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 隐藏视图
    public boolean hideView(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_HIDE_VIEW;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 移除视图
    public boolean removeView(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_REMOVE_VIEW;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 设置视图位置
    public boolean setViewPosition(String viewFlag, int x, int y) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putInt("x", x);
        data.putInt("y", y);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_VIEW_POSITION;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 设置视图宽度
    public boolean setViewWidth(String viewFlag, int viewWidth) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putInt("viewWidth", viewWidth);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_VIEW_WIDTH;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 设置视图高度
    public boolean setViewHeight(String viewFlag, int viewHeight) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putInt("viewHeight", viewHeight);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_VIEW_HEIGHT;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 创建编辑框
    public String createEditText(int x, int y, int w, int h, int textSize, int textColor, boolean isVisible,
                                 boolean isSingleLine, String defaultString, boolean isPassword, int keyboardType, int alignType, String hintString) {
        // The flag is allocated and returned before the handler creates the edit box, so lookups
        // such as getText or isEditTextFocused may not find it until the posted message has been
        // handled.
        String viewFlag = mUfoHandler.allocViewFlag();
        Bundle data = new Bundle();
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("w", w);
        data.putInt("h", h);
        data.putInt("textSize", textSize);
        data.putInt("textColor", textColor);
        data.putBoolean("isVisible", isVisible);
        data.putBoolean("isSingleLine", isSingleLine);
        data.putString("defaultString", defaultString);
        data.putBoolean("isPassword", isPassword);
        data.putInt("keyboardType", keyboardType);
        data.putInt("alignType", alignType);
        data.putString("viewFlag", viewFlag);
        data.putString("hint", hintString);

        Message msg = new Message();
        msg.what = UfoHandler.UFO_CREATE_EDITTEXT;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return viewFlag;
    }

    // 显示软键盘
    public void showSoftKeyboard(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SHOW_SOFT_KEYBOARD;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    /**
     * openURL also ends up here; the browser is opened by the handler, not on the calling thread.
     */
    public void launchBrowser(String url) {
        Bundle data = new Bundle();
        data.putString("url", url);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_LAUNCH_BROWSER;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    // 编辑框是否获得焦点
    public boolean isEditTextFocused(String viewFlag) {
        // Reads focus directly from the wrapped EditText and returns false for an unknown flag.
        UfoHandler.MyEditText myEditText = mUfoHandler.findMyEditText(viewFlag);
        if (myEditText != null) {
            return myEditText.mEditText.hasFocus();
        }
        return false;
    }

    // 创建图片按钮
    public String createImageButton(int x, int y, int w, int h, boolean isVisible, String imagePathNormal,
                                    String imagePathPressed) {
        // As with createEditText, the flag identifies a button that exists only after the handler
        // processes the posted message.
        String viewFlag = mUfoHandler.allocViewFlag();
        Bundle data = new Bundle();
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("w", w);
        data.putInt("h", h);
        data.putBoolean("isVisible", isVisible);
        data.putString("imagePathNormal", imagePathNormal);
        data.putString("imagePathPressed", imagePathPressed);
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_CREATE_IMAGE_BUTTON;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return viewFlag;
    }

    // 创建webview,返回webview唯一标识
    public String webViewCreate(int x, int y, int w, int h, String url, int bgColor, boolean bScrollbar) {
        // Returns the new webview's flag at once; webViewLoadUrl, webViewClose and the other
        // webview calls take this flag.
        String viewFlag = mUfoHandler.allocViewFlag();
        Bundle data = new Bundle();
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("w", w);
        data.putInt("h", h);
        data.putString("url", url);
        data.putInt("bgColor", bgColor);
        data.putBoolean("bScrollbar", bScrollbar);
        data.putString("viewFlag", viewFlag);

        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_CREATE;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return viewFlag;
    }

    // 在webview里面显示给定url
    public void webViewLoadUrl(String viewFlag, String url) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putString("url", url);

        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_LOAD_URL;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    // webview重新刷新
    public void webViewRefresh(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);

        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_REFRESH;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    // webview前进一步
    public void webViewGoForward(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_GOFORWARD;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    // webview后退一步
    public void webViewGoBack(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_GOBACK;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    // webview是否能前进
    public boolean webViewCanGoForward(String viewFlag) {
        // The view is cast to WebViewItem, so the flag must name a webview; any other view type
        // throws ClassCastException. An unknown flag returns false.
        View view = mUfoHandler.findView(viewFlag);
        if (view != null) {
            WebViewItem webView = (WebViewItem) view;
            return webView.canGoForward();
        }
        return false;
    }

    // webview是否能后退
    public boolean webViewCanGoBack(String viewFlag) {
        View view = mUfoHandler.findView(viewFlag);
        if (view != null) {
            WebViewItem webView = (WebViewItem) view;
            return webView.canGoBack();
        }
        return false;
    }

    // 设置webview是否使用缓存
    public void webViewSetCacheEnabled(String viewFlag, boolean cacheEnabled) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putBoolean("cacheEnabled", cacheEnabled);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_SET_CACHE_ENABLE;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    // webview停止加载
    public void webViewStop(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_STOP;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    // 关闭webview
    public void webViewClose(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_CLOSE;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
    }

    public void webViewSetVisible(String viewFlag, boolean bVisible) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putBoolean("bVisible", bVisible);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_SET_VISIBLE;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);

    }

    // 清除编辑框内容
    public boolean clearText(String viewFlag) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_CLEAR_TEXT;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    //	 设置编辑框最大字符长度
    public boolean setTextMaxLength(String viewFlag, int len) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_MAXTEXT;
        // The maximum length travels in msg.arg1 instead of the Bundle, so the handler has to read
        // it from there.
        msg.arg1 = len;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 设置编辑框文本
    public boolean setText(String viewFlag, String strValue) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putString("strValue", strValue);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_TEXT;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 获取编辑框文本
    public String getText(String viewFlag) {
        // The flag must name an EditText, or the cast throws; an unknown flag gives "".
        View view = mUfoHandler.findView(viewFlag);
        if (view != null) {
            EditText editText = (EditText) view;
            return editText.getText().toString();
        }
        return "";
    }

    // 设置编辑框文本大小
    public boolean setTextSize(String viewFlag, int textSize) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putInt("textSize", textSize);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_TEXTSIZE;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 设置编辑框文本颜色
    public boolean setTextColor(String viewFlag, int textColor) {
        Bundle data = new Bundle();
        data.putString("viewFlag", viewFlag);
        data.putInt("textColor", textColor);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_TEXTCOLOR;
        msg.setData(data);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    // 编辑框文本是否改变过
    public boolean isEditTextChanged(String viewFlag) {
        // mTextChanged is kept by the MyEditText wrapper, and an unknown flag reports false.
        UfoHandler.MyEditText myEditText = mUfoHandler.findMyEditText(viewFlag);
        if (myEditText != null) {
            return myEditText.mTextChanged;
        }
        return false;
    }

    // 隐藏软键盘
    public boolean ufoHideKeyboard() {
        // The handler's monitor must be held in order to call wait on it, which is why the message
        // is sent inside this block.
        synchronized (mUfoHandler) {
            Message msg = new Message();
            msg.what = UfoHandler.UFO_HIDE_KEYBOARD;
            mUfoHandler.sendMessage(msg);
            // Returns early only if something calls notify on mUfoHandler; otherwise it times out
            // after 3000 ms. In both cases the result comes from hasKeyboardHided, not from how
            // the wait ended.
            try {
                // 若超过X毫秒键盘还没有收起来则返回false
                mUfoHandler.wait(WAIT_MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mUfoHandler.hasKeyboardHided();
    }

    /**
     * Uses the measured size of the decor view's first child; before layout, or if there is no
     * child, it returns 0. getScreenHeight works the same way.
     */
    public int getScreenWidth() {
        ViewGroup view = (ViewGroup) mActivity.getWindow().getDecorView();
        if (view != null && view.getChildAt(0) != null) {
            return view.getChildAt(0).getMeasuredWidth();
        } else {
            return 0;
        }
    }

    public int getScreenHeight() {
        ViewGroup view = (ViewGroup) mActivity.getWindow().getDecorView();
        if (view != null && view.getChildAt(0) != null) {
            return view.getChildAt(0).getMeasuredHeight();
        } else {
            return 0;
        }
    }

    // 设置屏幕显示方向
    public void setOrientation(boolean isLandscape) {
        // Fixed landscape or portrait; there is no sensor-based option.
        if (isLandscape) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // Set multi-touch enabled.
    public void ufoSetMultiTouchEnabled(boolean enabled) {
        mActivity.setMultiTouchEnabled(enabled);
    }

    /**
     * Does nothing; the flag is accepted and ignored.
     */
    public void ufoSetKeepHandleOnPause(boolean keep) {
    }

    // Send a text message.
    public void ufoSendMessage(String phoneNumber, String message) {
        // A new SmsReceiver is registered for the sent action on every call; only the sent action
        // is registered here, not the delivery action.
        IntentFilter filterSent = new IntentFilter("UFO_SMS_SEND_ACTIOIN");
        SmsReceiver receiver = new SmsReceiver();
        mActivity.registerReceiver(receiver, filterSent);
        Intent sentIntent = new Intent("UFO_SMS_SEND_ACTIOIN");
        Intent deliverIntent = new Intent("UFO_SMS_RECV_ACTIOIN");
        // Both PendingIntents use request code 0 and no flags, so repeated sends reuse the same
        // broadcast for each action.
        PendingIntent sentPI = PendingIntent.getBroadcast(mActivity, 0, sentIntent, 0);
        PendingIntent deliverPI = PendingIntent.getBroadcast(mActivity, 0, deliverIntent, 0);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
    }

    /**
     * Acquire and release stay balanced through mKeepScreenOn: true twice acquires once, and false
     * releases only if the lock is held.
     */
    public void ufoSetKeepScreenOn(boolean keep) {
        if (keep) {
            if (!mKeepScreenOn) {
                mWakeLock.acquire();
                mKeepScreenOn = true;
            }
        } else {
            if (mKeepScreenOn) {
                mWakeLock.release();
                mKeepScreenOn = false;
            }
        }
    }

    /**
     * Returns the telephony device id when there is one. Otherwise it builds a 16-character
     * decimal string from a time-seeded random long, so each call without a device id gives a new
     * value.
     */
    public String ufoGetDeviceIMEI() {
        StringBuffer imeiString = new StringBuffer("");
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String szImei = tm.getDeviceId();
            if (szImei != null) {
                imeiString.append(szImei);
            }
        }
        // The fallback takes |nextLong mod 10^16| as a float, formats it with no decimals, and
        // pads it on the left with '0' to 16 characters; for example "123" becomes thirteen zeros
        // followed by 123.
        if (imeiString.length() == 0) {
            Random rand = new Random(System.currentTimeMillis());
            java.text.DecimalFormat df1 = new java.text.DecimalFormat("0");
            float lran = Math.abs(rand.nextLong() % 10000000000000000f);
            String sran = String.valueOf(df1.format(lran));
            imeiString.append(sran);
            for (int i = imeiString.length(); i < 16; i++) {
                imeiString.insert(0, '0');
            }
        }
        return imeiString.toString();
    }

    /**
     * Same algorithm as ufoGetDeviceIMEI, but it starts from the subscriber id.
     */
    public String ufoGetDeviceIMSI() {
        StringBuffer imeiString = new StringBuffer("");
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String szImsi = tm.getSubscriberId();
            if (szImsi != null) {
                imeiString.append(szImsi);
            }
        }
        if (imeiString.length() == 0) {
            Random rand = new Random(System.currentTimeMillis());
            java.text.DecimalFormat df1 = new java.text.DecimalFormat("0");
            float lran = Math.abs(rand.nextLong() % 10000000000000000f);
            String sran = String.valueOf(df1.format(lran));
            imeiString.append(sran);
            for (int i = imeiString.length(); i < 16; i++) {
                imeiString.insert(0, '0');
            }
        }
        return imeiString.toString();
    }

    /**
     * Opens the package installer through ACTION_VIEW with a file URI built from the given path.
     */
    public void ufoInstallPackage(String packagePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(packagePath)), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    /**
     * Returns false when the package has no launch intent, for example when it is not installed or
     * has no launcher activity; otherwise it starts the app and returns true.
     */
    public boolean ufoStartApplication(String packageName) {
        boolean bRet = false;
        PackageManager packageManager = mActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            mActivity.startActivity(intent);
            bRet = true;
        }
        return bRet;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, and that exception is the
     * path that returns false.
     */
    public boolean ufoIsApplicationExist(String packageName) {
        boolean bRet = false;
        PackageManager packageManager = mActivity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                bRet = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * The "00:00:00:00:00:00" default survives only if the manager or the connection info is null;
     * if getMacAddress itself returns null, ret has already been overwritten and null is returned.
     */
    public String ufoGetMacAddress() {
        String ret = "00:00:00:00:00:00";
        WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                ret = info.getMacAddress();
                if (ret != null)
                    ret = ret.toUpperCase();
                else
                    Log.e("ufoGetMacAddress", "info.getMacAddress return null");
            } else
                Log.e("ufoGetMacAddress", "wifi.getConnectionInfo return null");
        } else
            Log.e("ufoGetMacAddress", "mActivity.getSystemService return null");

        return ret;
    }

    /**
     * Returns the upper-cased BSSID of the current connection, with the same null behaviour as
     * ufoGetMacAddress; the log tags are shared with that method.
     */
    public String ufoGetMacAddressWIFI() {
        String ret = "00:00:00:00:00:00";
        WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                ret = info.getBSSID();
                if (ret != null)
                    ret = ret.toUpperCase();
                else
                    Log.e("ufoGetMacAddress", "info.getBSSID return null");
            } else
                Log.e("ufoGetMacAddress", "wifi.getConnectionInfo return null");
        } else
            Log.e("ufoGetMacAddress", "mActivity.getSystemService return null");

        return ret;
    }

    /**
     * If Wi-Fi is already in the requested state it returns true without a call. Otherwise it
     * returns what setWifiEnabled reported, and that result does not depend on whether the state
     * actually changed during the optional wait.
     */
    public boolean ufoSetWifiEnabled(boolean enabled, boolean async) {
        boolean bRet = false;
        int millisecondsWait = 0;
        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled() == enabled) {
            bRet = true;
        } else {
            bRet = wifiManager.setWifiEnabled(enabled);
            if (bRet && !async) {
                // In synchronous mode it polls with 1 ms sleeps and counts iterations, not elapsed
                // time, so the cap of 3000 iterations lasts at least 3 s; an interrupt ends the
                // wait early.
                while (wifiManager.isWifiEnabled() != enabled &&
                        millisecondsWait < WAIT_MILLISECONDS) {
                    try {
                        Thread.sleep(1);
                        millisecondsWait++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    public boolean ufoIsWifiEnabled() {
        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public void ufoSetAccelerometer(boolean enable) {
        mActivity.setAccelerometer(enable);
    }

    /**
     * Returns a static path kept by BaseResUtill; this class never sets it.
     */
    public String getSdcardPath() {
        return BaseResUtill.sSdcardPath;
    }

    public byte[] getMMd5Pwd() {
        return mMd5Pwd;
    }

    /**
     * Index 0 gives A8, 1 to 4 give the PC and mobile D3 fields in declaration order, and 5 and 6
     * give the two encrypted auth fields. Any other index, or a launch that was not from the hall,
     * gives null.
     */
    public byte[] getByteArray(int whatArray){

        byte[] currentArray = null;

        switch(whatArray){

            case 0:
                currentArray = A8;
                break;
            case 1:
                currentArray = PC_D3_GTKEY_ST;
                break;
            case 2:
                currentArray = PC_D3_ST;
                break;
            case 3:
                currentArray = MB_D3_GTKEY_ST;
                break;
            case 4:
                currentArray = MB_D3_ST;
                break;
            case 5:
                currentArray = MB_ENCRYPT_A8_AUTH;
                break;
            case 6:
                currentArray = MB_ENCRYPT_D3_AUTH;
                break;
        }

        return currentArray;

    }

    /**
     * @param md5Pwd the mMd5Pwd to set
     */
    public void setMMd5Pwd(byte[] md5Pwd) {
        // Reads md5Pwd.length, so passing null throws here before anything is stored.
        System.out.println("[JNIInterface] setMMd5Pwd md5Pwd=" + md5Pwd.length);
        mMd5Pwd = md5Pwd;
    }


    public String getMAccount() {
        return mAccount;
    }

    public String getMSID(){
        return SID;
    }

    /**
     * @param account the mAccount to set
     */
    public void setMAccount(String account) {
        System.out.println("[JNIInterface] setMAccount account=" + account);
        mAccount = account;
    }

    public boolean isMStartedFromHall() {
        return mStartedFromHall;
    }

    public void setMStartedFromHall( boolean mStartedFromHall ) {
        System.out.println("[JNIInterface] setMStartedFromHall startedFromHall=" + mStartedFromHall);
        this.mStartedFromHall = mStartedFromHall;
    }

    /**
     * Broadcasts the stored account and password only when all three hall fields are set. The
     * account must parse as a long, which holds for values set by the constructor from a long
     * extra.
     */
    public void notifyHallLoginSuc() {
        if (mStartedFromHall && (mAccount != null) && (mAccount.length() > 0)
                && (mMd5Pwd != null) && (mMd5Pwd.length > 0)) {
            Intent i = new Intent("com.tencent.qqgame.gamenotification");
            i.putExtra("KEY_ID", 1);
            i.putExtra("KEY_LOGIN_ACCOUNT", Long.parseLong(mAccount));
            i.putExtra("KEY_LOGIN_PWD", mMd5Pwd);
            i.putExtra("KEY_SAVE_PWD", true);
            i.putExtra("KEY_AUTO_LOGIN", true);
            // Only apps holding the signature permission (the hall, signed with this app's key) receive it
            mActivity.sendBroadcast(i, "com.tencent.texasholdem.permission.HALL_NOTIFICATION");
        }
    }

    /**
     * Returns true only if there is an active network and it reports itself available; a missing
     * ConnectivityManager or active network returns false.
     */
    public boolean ufoNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            Log.d("JNIInterface", "isNetworkAvailable info:" + info);
            if (info != null) {
                if (info.isAvailable()) {
                    Log.d("JNIInterface", "isNetworkAvailable info.isAvailable():" + info.isAvailable());
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    // 获取应用存储目录
    public String ufoGetDataDirectory() {
        // The app's private files directory, which needs no storage permission.
        return mActivity.getFilesDir().getPath();
    }


    /*
     * 检测是否模拟器
     *
     * 暂时主要检测手机是否有手机状态权限以及使用qemu环境
     */
    public int ufoCheckSimulatorDevice() {

        // The checks add their flags one after another; for example a zero IMEI together with
        // /sys/qemu_trace present gives 1 + 32 = 33, and a device that trips nothing gives 0.
        int retValue = SIMULATOR_NOTSIMULATOR;
        //方法一：检测是否零imei
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String szImei = tm.getDeviceId();
            // Compares against exactly fifteen zeros; a null id or any other value adds nothing.
            if (szImei != null && "000000000000000".equals(szImei)) {
                retValue = retValue + SIMULATOR_ZEROIMEI;
            }
        }
        //build property
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion"))
            retValue = retValue + SIMULATOR_BUILDNORMALPROPERTY;
        // The brand and device check needs both to start with "generic", while the fingerprint and
        // model checks just above need only one matching condition.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            retValue = retValue + SIMULATOR_BUILDBRANDANDDEVICE;
        if ("google_sdk".equals(Build.PRODUCT))
            retValue = retValue + SIMULATOR_BUILDPRODUCT;
        //check qemu file
        File checkFile = new File("/system/lib/libc_malloc_debug_qemu.so");
        // Only the existence of each path is tested; the files are not read.
        if (checkFile.exists())
            retValue = retValue + SIMULATOR_EXITSQEMUSO;

        checkFile = new File("/sys/qemu_trace");
        if (checkFile.exists())
            retValue = retValue + SIMULATOR_EXITQEMUTRACE;

        return retValue;
    }

    /**
     * The return value only says whether a network was connected or connecting at registration
     * time. Both the activity's Wi-Fi receiver and the phone listener are registered whatever that
     * result is.
     */
    public boolean ufoRegisterWirelessSignalCallback() {
        boolean ret = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            ret = true;
        }
        mActivity.registerWifiSignalChangedReceiver();
        // 注册手机信号强度监听，获取手机基站状况
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mMyPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        return ret;
    }

    /**
     * Undoes ufoRegisterWirelessSignalCallback: LISTEN_NONE removes mMyPhoneStateListener, and
     * then the activity drops its Wi-Fi receiver.
     */
    public void ufoUnregisterWirelessSignalCallback() {
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mMyPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mActivity.unregisterWifiSignalChangedReceiver();
    }

    // 播放声音
    @SuppressWarnings("unchecked")
    public int ufoSoundPlayByMediaPlayer(String soundFilePath, boolean circleMode, float volume, boolean isBackgroundSound, boolean isAbsPath) {
        // Always plays through MediaPlayer and returns the player's hashCode as its id, or 0 if
        // setup throws one of the three caught exceptions. Setting isBackgroundSound puts the id
        // in the background map, otherwise in the effect map.
        try {
            synchronized (this) {
                // 让废弃的MediaPlayer列表立刻执行释放操作
                ListIterator<MediaPlayer> ite = mMediaPlayerListReleased.listIterator();
                // Releasing players queued by earlier completion callbacks here, under the
                // instance lock, keeps the release outside those callbacks.
                while (ite.hasNext()) {
                    ite.next().release();
                }
                mMediaPlayerListReleased.clear();
            }

            // Without an absolute path, and when the activity reads from assets, the leading
            // character of the path is dropped and the asset is opened through a file descriptor;
            // otherwise the path goes to setDataSource unchanged.
            MyMediaPlayer mediaPlayer = new MyMediaPlayer();
            if (isAbsPath || !mActivity.hasReadFromAssets()) {
                mediaPlayer.setDataSource(soundFilePath);
            } else {
                // Drops one leading character, so "/sound/a.ogg" opens the asset "sound/a.ogg".
                String fileName = soundFilePath.substring(1);
                AssetFileDescriptor fileDescriptor = mActivity.getAssets().openFd(fileName);
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
            }
            mediaPlayer.setVolume(volume, volume);
            // prepare blocks until the source is ready; looping is set only after start, and a
            // looping player does not report completion, so it stays in its map until it is
            // stopped.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(circleMode);
            // On completion the player is queued for release and removed from both maps, since
            // this callback does not know which map holds it.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    synchronized (JNIInterface.this) {
                        mMediaPlayerListReleased.add(player);
                        // 从列表中删除多余的项目
                        int key = player.hashCode();
                        mMediaPlayerBackground.remove(key);
                        mMediaPlayerEffect.remove(key);
                    }
                }
            });

            // The hashCode is both the map key and the id returned to native code; every later
            // per-id call looks a player up by this number.
            int key = mediaPlayer.hashCode();
            synchronized (this) {
                if (isBackgroundSound) {
                    mMediaPlayerBackground.put(key, mediaPlayer);
                } else {
                    mMediaPlayerEffect.put(key, mediaPlayer);
                }
            }

            return key;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 0 tells the caller that nothing was started.
        return 0;
    }
    /**
     * 播放声音
     * @param soundFilePath
     * @param circleMode
     * @param volume
     * @param isBackgroundSound
     * @param isAbsPath
     *            路径是否是绝对路径
     * @return
     */
    @SuppressWarnings("unchecked")
    public int ufoSoundPlay(String soundFilePath, boolean circleMode, float volume, boolean isBackgroundSound, boolean isAbsPath) {
        // Chooses an engine: effects (isBackgroundSound false) go to SoundPool and return a sample
        // id, while background sounds use MediaPlayer, are always put in the background map, and
        // return the player's hashCode. Caught failures return 0.
        try {
            synchronized (this) {
                // 让废弃的MediaPlayer列表立刻执行释放操作
                ListIterator<MediaPlayer> ite = mMediaPlayerListReleased.listIterator();
                while (ite.hasNext()) {
                    ite.next().release();
                }
                mMediaPlayerListReleased.clear();
            }

            // Effects whose sample is already cached are played at once. A new effect is only
            // loaded here and starts in onLoadComplete, so the first call returns an id before any
            // sound is heard.
            int soundId = 0;
            if (isAbsPath || !mActivity.hasReadFromAssets()) {
                // In the path branch, background sounds skip this block and fall through to the
                // MediaPlayer code at the end of the method.
                if (!isBackgroundSound) {
                    // SoundPool's loop count: -1 repeats forever and 0 plays once.
                    int loop = (circleMode ? -1 : 0);
                    // Path-loaded effects are cached under the full path, while asset effects
                    // below are cached under the path without its first character.
                    SoundPoolItem item = mFilePathSounds.get(soundFilePath);
                    if (item != null) {
                        soundId = item.soundId;
                        item.streamId = mSoundPool.play(soundId, volume, volume, 1, loop, 1);
                    } else {
                        // load returns 0 on failure; then nothing is cached and 0 is returned. The
                        // volume and loop stored here are the ones onLoadComplete will use.
                        soundId = mSoundPool.load(soundFilePath, 1);
                        if (soundId > 0)
                            mFilePathSounds.put(soundFilePath, new SoundPoolItem(soundId, volume, loop));
                    }
                    // Returning the sample id, not a stream id, is what lets pause, resume and
                    // stop find the last stream through streamIdOf.
                    return soundId;
                }
            } else {
                // The asset descriptor is opened before the branch, so both the effect and the
                // background paths close it themselves.
                String fileName = soundFilePath.substring(1);

                AssetFileDescriptor fileDescriptor = mActivity.getAssets().openFd(fileName);
                if (!isBackgroundSound) {
                    int loop = (circleMode ? -1 : 0);
                    SoundPoolItem item = mFilePathSounds.get(fileName);
                    if (item != null) {
                        soundId = item.soundId;
                        item.streamId = mSoundPool.play(soundId, volume, volume, 1, loop, 1);
                    } else {
                        soundId = mSoundPool.load(fileDescriptor, 1);
                        if (soundId > 0)
                            mFilePathSounds.put(fileName, new SoundPoolItem(soundId, volume, loop));
                    }
                    fileDescriptor.close();
                    return soundId;
                }
                // Only background asset sounds reach this point, which is why the player goes
                // straight into mMediaPlayerBackground.
                MyMediaPlayer mediaPlayer = new MyMediaPlayer();
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setLooping(circleMode);
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        synchronized (JNIInterface.this) {
                            mMediaPlayerListReleased.add(player);
                            // 从列表中删除多余的项目
                            int key = player.hashCode();
                            mMediaPlayerBackground.remove(key);
                            mMediaPlayerEffect.remove(key);
                        }
                    }
                });
                // For MediaPlayer sounds the returned id is the player's hashCode, as in
                // ufoSoundPlayByMediaPlayer.
                soundId = mediaPlayer.hashCode();
                synchronized (this) {
                    mMediaPlayerBackground.put(soundId, mediaPlayer);
                }
                return soundId;
            }

            // Reached only for background sounds loaded from a path, so the effect branch of the
            // check below is never taken on this path.
            MyMediaPlayer mediaPlayer = new MyMediaPlayer();
            mediaPlayer.setDataSource(soundFilePath);

            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(circleMode);
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    synchronized (JNIInterface.this) {
                        mMediaPlayerListReleased.add(player);
                        // 从列表中删除多余的项目
                        int key = player.hashCode();
                        mMediaPlayerBackground.remove(key);
                        mMediaPlayerEffect.remove(key);
                    }
                }
            });

            int key = mediaPlayer.hashCode();
            synchronized (this) {
                if (isBackgroundSound) {
                    mMediaPlayerBackground.put(key, mediaPlayer);
                } else {
                    mMediaPlayerEffect.put(key, mediaPlayer);
                }
            }

            return key;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 音效的id是样本id，暂停和停止要用它最近一次播放的流id
    private int streamIdOf(int soundId) {
        // Finds the SoundPoolItem with this sample id and returns the stream id of its last play;
        // 0 means no match, and SoundPool ignores a stream id of 0.
        for (SoundPoolItem item : mFilePathSounds.values()) {
            if (item.soundId == soundId)
                return item.streamId;
        }
        return 0;
    }

    /**
     * Only MediaPlayer sounds are reported; SoundPool effect ids are not in either map and give
     * false.
     */
    public boolean ufoSoundIsPlaying(int soundId) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(soundId);
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
                // Background ids are looked up before effect ids, as in every per-id call below.
                mediaPlayer = mMediaPlayerEffect.get(soundId);
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            }
            catch (Exception e) {
                // On any exception both maps are cleared without releasing their players, so every
                // id becomes unknown afterwards.
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
            return false;
        }
    }

    /**
     * Pauses every MediaPlayer and calls autoPause on the pool, which pauses all active SoundPool
     * streams.
     */
    public void ufoSoundPause() {
        synchronized (this) {
            try {
                // The flag makes repeated global pauses do nothing until ufoSoundResume clears it.
                if (!mMediaPlayerPaused) {
                    Iterator<Entry<Integer, MyMediaPlayer>> iter0 = mMediaPlayerBackground.entrySet().iterator();
                    while (iter0.hasNext()) {
                        Map.Entry<Integer, MyMediaPlayer> entry = iter0.next();
                        MyMediaPlayer mediaPlayer = entry.getValue();
                        mediaPlayer.pause();
                    }
                    Iterator<Entry<Integer, MyMediaPlayer>> iter1 = mMediaPlayerEffect.entrySet().iterator();
                    while (iter1.hasNext()) {
                        Map.Entry<Integer, MyMediaPlayer> entry = iter1.next();
                        MyMediaPlayer mediaPlayer = entry.getValue();
                        mediaPlayer.pause();
                    }
                    mMediaPlayerPaused = true;
                    // The exception path below releases the pool and clears the sample cache along
                    // with the maps.
                    if (mSoundPool != null)
                        mSoundPool.autoPause();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Tries the background map, then the effect map, and otherwise treats the id as a SoundPool
     * sample and pauses its latest stream.
     */
    public void ufoSoundPause(int soundId) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(soundId);
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer = mMediaPlayerEffect.get(soundId);
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    } else {
                        // For an unknown id, streamIdOf returns 0, and pausing stream 0 does
                        // nothing.
                        if (mSoundPool != null)
                            mSoundPool.pause(streamIdOf(soundId));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Only takes effect after a global ufoSoundPause; resume is a method of the player subclass,
     * and autoResume restarts the streams that autoPause paused.
     */
    public void ufoSoundResume() {
        synchronized (this) {
            try {
                if (mMediaPlayerPaused) {
                    Iterator<Entry<Integer, MyMediaPlayer>> iter0 = mMediaPlayerBackground.entrySet().iterator();
                    while (iter0.hasNext()) {
                        Map.Entry<Integer, MyMediaPlayer> entry = iter0.next();
                        MyMediaPlayer mediaPlayer = entry.getValue();
                        mediaPlayer.resume();
                    }
                    Iterator<Entry<Integer, MyMediaPlayer>> iter1 = mMediaPlayerEffect.entrySet().iterator();
                    while (iter1.hasNext()) {
                        Map.Entry<Integer, MyMediaPlayer> entry = iter1.next();
                        MyMediaPlayer mediaPlayer = entry.getValue();
                        mediaPlayer.resume();
                    }
                    mMediaPlayerPaused = false;
                    if (mSoundPool != null)
                        mSoundPool.autoResume();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Same lookup order as the per-id ufoSoundPause, so a sample id resumes its latest stream.
     */
    public void ufoSoundResume(int soundId) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(soundId);
                if (mediaPlayer != null) {
                    mediaPlayer.resume();
                } else {
                    mediaPlayer = mMediaPlayerEffect.get(soundId);
                    if (mediaPlayer != null) {
                        mediaPlayer.resume();
                    } else {
                        if (mSoundPool != null)
                            mSoundPool.resume(streamIdOf(soundId));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Releases every MediaPlayer and empties both maps, then releases the SoundPool and replaces
     * it with a new one, so all ids handed out before become invalid.
     */
    public void ufoSoundStop() {
        synchronized (this) {
            try {
                Iterator<Entry<Integer, MyMediaPlayer>> iter0 = mMediaPlayerBackground.entrySet().iterator();
                while (iter0.hasNext()) {
                    Map.Entry<Integer, MyMediaPlayer> entry = iter0.next();
                    MyMediaPlayer mediaPlayer = entry.getValue();
                    mediaPlayer.release();
                }
                mMediaPlayerBackground.clear();
                Iterator<Entry<Integer, MyMediaPlayer>> iter1 = mMediaPlayerEffect.entrySet().iterator();
                while (iter1.hasNext()) {
                    Map.Entry<Integer, MyMediaPlayer> entry = iter1.next();
                    MyMediaPlayer mediaPlayer = entry.getValue();
                    mediaPlayer.release();
                }
                mMediaPlayerEffect.clear();
                if (mSoundPool != null){
                    mSoundPool.release();
                    mFilePathSounds.clear();
                    // 释放的声音池不能再加载和播放，换一个新的
                    mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                    // The new pool gets the stored listener, so effects loaded later still start
                    // when their load completes.
                    mSoundPool.setOnLoadCompleteListener(mOnLoadCompleteListener);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * A MediaPlayer id is released and removed. A SoundPool id stops its latest stream, unloads
     * the sample and drops its cache entry, so the next play of that path loads it again with a
     * new sample id.
     */
    public void ufoSoundStop(int soundId) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(soundId);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mMediaPlayerBackground.remove(soundId);
                } else {
                    mediaPlayer = mMediaPlayerEffect.get(soundId);
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mMediaPlayerEffect.remove(soundId);
                    } else {
                        if (mSoundPool != null) {
                            // Stop comes before unload so that the stream id is still valid when
                            // it is stopped.
                            mSoundPool.stop(streamIdOf(soundId));
                            mSoundPool.unload(soundId);
                            String delKey = null;
                            // The cache is keyed by path, so the entry is found by scanning for
                            // the sample id; only the first match is removed.
                            Iterator<Entry<String, SoundPoolItem>> iter0 = mFilePathSounds.entrySet().iterator();
                            while (iter0.hasNext()) {
                                Map.Entry<String, SoundPoolItem> entry = iter0.next();
                                if (soundId == entry.getValue().soundId) {
                                    delKey = entry.getKey();
                                    break;
                                }
                            }
                            if (delKey != null) {
                                mFilePathSounds.remove(delKey);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Sets the volume of every MediaPlayer sound; SoundPool streams are not changed.
     */
    public void ufoSoundVolume(float volume) {
        synchronized (this) {
            try {
                Iterator<Entry<Integer, MyMediaPlayer>> iter0 = mMediaPlayerBackground.entrySet().iterator();
                while (iter0.hasNext()) {
                    Map.Entry<Integer, MyMediaPlayer> entry = iter0.next();
                    MyMediaPlayer mediaPlayer = entry.getValue();
                    mediaPlayer.setVolume(volume, volume);
                }
                Iterator<Entry<Integer, MyMediaPlayer>> iter1 = mMediaPlayerEffect.entrySet().iterator();
                while (iter1.hasNext()) {
                    Map.Entry<Integer, MyMediaPlayer> entry = iter1.next();
                    MyMediaPlayer mediaPlayer = entry.getValue();
                    mediaPlayer.setVolume(volume, volume);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
    }

    /**
     * Affects only MediaPlayer ids; a SoundPool sample id is ignored.
     */
    public void ufoSoundVolume(int soundId, float volume) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(soundId);
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                } else {
                    mediaPlayer = mMediaPlayerEffect.get(soundId);
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(volume, volume);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
    }
    // 背景音量
    public void ufoBackgroundSoundVolume(float volume) {
        // Only the background map is changed; effect players keep their volume.
        synchronized (this) {
            try {
                Iterator<Entry<Integer, MyMediaPlayer>> iter0 = mMediaPlayerBackground.entrySet().iterator();
                while (iter0.hasNext()) {
                    Map.Entry<Integer, MyMediaPlayer> entry = iter0.next();
                    MyMediaPlayer mediaPlayer = entry.getValue();
                    mediaPlayer.setVolume(volume, volume);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
    }

    /**
     * Returns the MediaPlayer duration in milliseconds; SoundPool and unknown ids give 0.
     */
    public int ufoSoundTotalTime(int soundId) {
        int ret = 0;
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(soundId);
                if (mediaPlayer != null) {
                    ret = mediaPlayer.getDuration();
                } else {
                    mediaPlayer = mMediaPlayerEffect.get(soundId);
                    if (mediaPlayer != null) {
                        ret = mediaPlayer.getDuration();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
        return ret;
    }

    /**
     * Returns the playback position in milliseconds, with the same lookup and fallback as
     * ufoSoundTotalTime.
     */
    public int ufoSoundCurrentTime(int soundId) {
        int ret = 0;
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(soundId);
                if (mediaPlayer != null) {
                    ret = mediaPlayer.getCurrentPosition();
                } else {
                    mediaPlayer = mMediaPlayerEffect.get(soundId);
                    if (mediaPlayer != null) {
                        ret = mediaPlayer.getCurrentPosition();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
        return ret;
    }

    /**
     * A null or empty uin always needs a password; otherwise the login manager decides.
     */
    public boolean isWtNeedLoginWithPwd(String uin){
        boolean ret = true;
        if (uin != null && uin.length() > 0)
            ret = WtloginManager.getInstance().isNeedLoginWithPwd(uin);
        return ret;
    }

    /**
     * Lays out text with StaticLayout, wrapping at maxWidth + 1. If bit 0 of action is set, it
     * only measures and returns the sizes. Otherwise it draws the text upside down into a maxWidth
     * × maxHeight ARGB_8888 bitmap and copies its pixels into out, returning a TextSize left as
     * constructed.
     */
    public TextSize renderText(String text, int textSize, int blod, int action, float r, float g, float b, int maxWidth, int maxHeight, byte[] out) {

        TextPaint textpaint = new TextPaint();

        // Color parts run from 0 to 1 and are scaled and truncated, so r = 0.5 gives 127; alpha is
        // always 255.
        textpaint.setARGB(255, (int) (255 * r), (int) (255 * g), (int) (255 * b));
        textpaint.setTextSize(textSize);

        if (blod == 1)
            textpaint.setTypeface(Typeface.DEFAULT_BOLD);
        textpaint.setAntiAlias(true);
        textpaint.setSubpixelText(true);
        textpaint.setDither(true);
        textpaint.setLinearText(true);
        textpaint.setFilterBitmap(true);

        // Any value of blod other than 1 keeps the default typeface. Line spacing is 1.0 with no
        // extra, and includepad is true, so the layout height includes the font padding.
        StaticLayout layout = new StaticLayout(text, textpaint, maxWidth + 1, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
        int textHeight = layout.getHeight();
        int textTP = layout.getTopPadding();
        int textBP = layout.getBottomPadding();
        // Subtracts bottom padding minus top padding; for example a height of 40 with top padding
        // -3 and bottom padding 2 gives 40 - (2 - (-3)) = 35.
        textHeight -= (textBP - textTP);

        TextSize size = new TextSize();

        // In measure mode the width is measureText of the whole string as one line, even when the
        // layout wrapped it, and the height is the adjusted layout height.
        if ((action & 1) != 0) {
            size.width = textpaint.measureText(text);
            size.height = textHeight;
            return size;
        }

        // out must hold at least maxWidth × maxHeight × 4 bytes, or copyPixelsToBuffer throws; a
        // null out draws without copying anything.
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

        Canvas canvansPic = new Canvas(bitmap);
        canvansPic.setDrawFilter(paintFlagsDrawFilter);
        // After scale(1, -1) and the translate below, a layout y maps to bitmap row textHeight -
        // textTP - y; with textHeight 35 and textTP 0, layout row 0 lands at bitmap row 35 and the
        // bottom of the text at row 0.
        canvansPic.scale(1.0f, -1.0f);//翻转

        //由于翻转后，canvas的y=0在画布中的最下方,又由于bitmap的宽高只能为正,所以字体显示在画布范围之外
        //getHeight()-(-textTP)这里补偿回来
        canvansPic.translate(0, -textHeight - (-textTP));
        layout.draw(canvansPic);

        // Native byte order is used because copyPixelsToBuffer writes the pixel memory as it is
        // stored.
        if (out != null) {
            ByteBuffer buf = ByteBuffer.wrap(out);
            buf.order(ByteOrder.nativeOrder());

            bitmap.copyPixelsToBuffer(buf);
        }
        bitmap.recycle();
        return size;
    }

    /**
     * Returns 0 with no network, 1 for Ethernet, 2 for Wi-Fi, 3 for slow mobile, 4 for fast mobile
     * and 5 for LTE. Any other connectivity type also gives 0.
     */
    private int getNetType(){
        // 0 无网络 1 以太网 2 wifi 3 慢速移动网 4 快速移动网 5 4G
        int base = 0;
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfoActivity = cm.getActiveNetworkInfo();
        if( mobNetInfoActivity!=null )
        {
            switch (mobNetInfoActivity.getType()) {
                // 0: 移动网络
                case ConnectivityManager.TYPE_MOBILE:
                    base = 3;
                    if(isFastMobileNetwork(mActivity)){
                        base = 4;
                        if( is4GNetWork(mActivity) ){
                            base = 5;
                        }
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    base = 2;
                    break;
                //9: 以太网
                case ConnectivityManager.TYPE_ETHERNET:
                    base = 1;
                    break;

            }
        }
        else{
            base = 0;
        }
        return base;
    }
    /**
     * Only NETWORK_TYPE_LTE counts; getNetType asks here only after isFastMobileNetwork has
     * already returned true.
     */
    private static boolean is4GNetWork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
    }
    /**
     * 判断当前手机所在的网络类型，根据GPRS、EDGE、CDMA、EVDO、WCDMA等不同类型进行分开判断。
     *
     * @param context
     *            上下文对象
     * @return 是否为高速移动网络
     */
    private static boolean isFastMobileNetwork(Context context) {
        // Types listed as true are treated as fast, while 2G-class types such as GPRS, EDGE, CDMA,
        // 1xRTT and iDEN, unknown types and types not listed are treated as slow.
        boolean mobileNetworkType = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return mobileNetworkType;
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                mobileNetworkType = false; // ~ 50-100 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                mobileNetworkType = false; // ~ 14-64 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                mobileNetworkType = false; // ~ 50-100 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                mobileNetworkType = true; // ~ 400-1000 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                mobileNetworkType = true; // ~ 600-1400 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                mobileNetworkType = false; // ~ 100 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                mobileNetworkType = true; // ~ 2-14 Mbps
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                mobileNetworkType = true; // ~ 700-1700 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                mobileNetworkType = true; // ~ 1-23 Mbps
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                mobileNetworkType = true; // ~ 400-7000 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                mobileNetworkType = false; // ~25 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                mobileNetworkType = true;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mobileNetworkType = true; // ~ 10+ Mbps
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                mobileNetworkType = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mobileNetworkType = true;
                break;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                mobileNetworkType = false;
        }
        return mobileNetworkType;
    }

    // 播放视频
    public int ufoVideoPlay(String videoFilePathOrUri, boolean circleMode, float volume) {
        // Returns 0 and reports VIDEO_NOT_FOUND through the callback when the source cannot be
        // set. Otherwise it returns the player's hashCode as the video id, after handing the
        // player to the handler and storing it in mMediaPlayerVideo.
        int videoId = 0;
        MyVideoMediaPlayer mediaPlayer = new MyVideoMediaPlayer();
        if (mediaPlayer.setFilePathOrUri(mActivity, videoFilePathOrUri)) {
            videoId = mediaPlayer.hashCode();
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setCircleMode(circleMode);
            // The player is given its own id before it is posted, which is how the handler side
            // can report status for it.
            mediaPlayer.setVideoId(videoId);
            Message msg = new Message();
            msg.what = UfoHandler.UFO_PLAY_VIDEO;
            msg.obj = mediaPlayer;
            mUfoHandler.sendMessage(msg);
            mMediaPlayerVideo.put(videoId, mediaPlayer);
        } else {
            GLThread.ufoVideoCallback(videoId, VIDEO_NOT_FOUND);
        }
        return videoId;
    }

    /**
     * Videos use the same lookup-and-clear-on-exception pattern as the MediaPlayer sound calls.
     */
    public boolean ufoVideoIsPlaying(int videoId) {
        synchronized (this) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(videoId);
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
            return false;
        }
    }

    /**
     * Pauses every video and sets mMediaPlayerVideoPaused, so a second global pause does nothing
     * until ufoVideoResume.
     */
    public void ufoVideoPause() {
        synchronized (this) {
            try {
                if (!mMediaPlayerVideoPaused) {
                    Iterator<Entry<Integer, MyVideoMediaPlayer>> iter0 = mMediaPlayerVideo.entrySet().iterator();
                    while (iter0.hasNext()) {
                        Map.Entry<Integer, MyVideoMediaPlayer> entry = iter0.next();
                        MyVideoMediaPlayer mediaPlayer = entry.getValue();
                        mediaPlayer.pause();
                    }
                    mMediaPlayerVideoPaused = true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * The per-id pause does not change mMediaPlayerVideoPaused, so a later global resume still
     * depends only on the global pause.
     */
    public void ufoVideoPause(int videoId) {
        synchronized (this) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(videoId);
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Resumes every video only after a global ufoVideoPause and then clears the flag.
     */
    public void ufoVideoResume() {
        synchronized (this) {
            try {
                if (mMediaPlayerVideoPaused) {
                    Iterator<Entry<Integer, MyVideoMediaPlayer>> iter0 = mMediaPlayerVideo.entrySet().iterator();
                    while (iter0.hasNext()) {
                        Map.Entry<Integer, MyVideoMediaPlayer> entry = iter0.next();
                        MyVideoMediaPlayer mediaPlayer = entry.getValue();
                        mediaPlayer.resume();
                    }
                    mMediaPlayerVideoPaused = false;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    public void ufoVideoResume(int videoId) {
        synchronized (this) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(videoId);
                if (mediaPlayer != null) {
                    mediaPlayer.resume();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Stops every video and asks the handler to detach each player's SurfaceView, then empties the
     * map, so every video id is invalid afterwards.
     */
    public void ufoVideoStop() {
        synchronized (this) {
            try {
                Iterator<Entry<Integer, MyVideoMediaPlayer>> iter0 = mMediaPlayerVideo.entrySet().iterator();
                while (iter0.hasNext()) {
                    Map.Entry<Integer, MyVideoMediaPlayer> entry = iter0.next();
                    MyVideoMediaPlayer mediaPlayer = entry.getValue();
                    mediaPlayer.stop();
                    // 通知界面移除视频视图
                    Message msg = new Message();
                    msg.what = UfoHandler.UFO_REMOVE_VIEW_FROM_PARENT;
                    msg.obj = mediaPlayer.mSurfaceView;
                    mUfoHandler.sendMessage(msg);
                }
                mMediaPlayerVideo.clear();
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Removes the map entry before posting the view removal; an unknown id does nothing.
     */
    public void ufoVideoStop(int videoId) {
        synchronized (this) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(videoId);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mMediaPlayerVideo.remove(videoId);
                    Message msg = new Message();
                    msg.what = UfoHandler.UFO_REMOVE_VIEW_FROM_PARENT;
                    msg.obj = mediaPlayer.mSurfaceView;
                    mUfoHandler.sendMessage(msg);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Sets the volume of all current videos; videos started later use the volume given to
     * ufoVideoPlay.
     */
    public void ufoVideoVolume(float volume) {
        synchronized (this) {
            try {
                Iterator<Entry<Integer, MyVideoMediaPlayer>> iter0 = mMediaPlayerVideo.entrySet().iterator();
                while (iter0.hasNext()) {
                    Map.Entry<Integer, MyVideoMediaPlayer> entry = iter0.next();
                    MyVideoMediaPlayer mediaPlayer = entry.getValue();
                    mediaPlayer.setVolume(volume, volume);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    public void ufoVideoVolume(int videoId, float volume) {
        synchronized (this) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(videoId);
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * The start parameter comes from the activity, which is queried twice: once for the log line
     * and once for the return value.
     */
    public String ufoGetXGStartParam() {
        Log.d("JNIInterface", String.format("@xg ufoGetXGStartParam %s", mActivity.getXGStartParam()));
        return mActivity.getXGStartParam();
    }

    // 注册信鸽推送
    public boolean ufoXinGeRegister(int gameVersion, int platform, String account) {
        // Returns true once registerPush has been called without throwing; the outcome of
        // registration reaches the callback object, not this return value.
        try {
            if (mActivity != null) {
                XGPushManager.registerPush(mActivity, account, new MyXGIOperateCallback(gameVersion, platform, mActivity));
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 注销信鸽推送
    public boolean ufoXinGeUnRegister() {
        // As with registration, true only means the call did not throw.
        try {
            if (mActivity != null) {
                XGPushManager.unregisterPush(mActivity);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 不足两位时前面补0
    private String digitToNumberString(int n) {
        // Pads values below 10 with one zero, so 7 becomes "07" and 12 stays "12"; negative
        // numbers are not handled.
        if (n < 10) {
            return "0" + n;
        }
        return Integer.toString(n);
    }

    /**
     * Adds a push time in epoch seconds unless it is already present. If it is already present and
     * lies in the past, the old entry is removed and the time is not added again.
     */
    private void addLocalMsg(int time) {
        Log.d("", String.format("@xg addLocalMsg %d", time));
        for (int i = 0; i < mVecLocalPush.size(); i++) {
            // elementAt returns an Integer that is unboxed for the comparison, so values are
            // compared, not references.
            if (mVecLocalPush.elementAt(i) == time) {
                // 已存在：过期则移除
                if (time * 1000L < Calendar.getInstance().getTimeInMillis()) {
                    // Seconds are multiplied by 1000L so the product is a long; an int product
                    // would overflow for current epoch times.
                    Log.d("", String.format("@xg addLocalMsg remove expire %d", time));
                    // Passing the Integer object chooses remove(Object), which removes by value,
                    // instead of remove(int), which would treat the time as an index.
                    mVecLocalPush.remove(mVecLocalPush.elementAt(i));
                }
                return;
            }
        }
        mVecLocalPush.add(time);
        Log.d("", String.format("@xg addLocalMsg add time %d", time));
    }

    /**
     * Removes the first entry equal to time and only logs when there is none.
     */
    private void delLocalMsg(int time) {
        Log.d("", String.format("@xg delLocalMsg %d", time));
        for (int i = 0; i < mVecLocalPush.size(); i++) {
            if (mVecLocalPush.elementAt(i) == time) {
                Log.d("", String.format("@xg delLocalMsg remove %d", time));
                // remove(Object) again, for the same reason as in addLocalMsg.
                mVecLocalPush.remove(mVecLocalPush.elementAt(i));
                return;
            }
        }
        Log.d("", String.format("@xg delLocalMsg not found %d", time));
    }

    /**
     * Registers a notification for each stored time that is still in the future; past entries are
     * logged but stay in the list.
     */
    private void addLocalNotifications() {
        Log.d("", String.format("@xg addLocalNotifications"));
        for (int i = 0; i < mVecLocalPush.size(); i++) {
            // The same expiry test appears inside pushLocalNotification, so checking it here only
            // adds the log line.
            if (mVecLocalPush.elementAt(i) * 1000L < Calendar.getInstance().getTimeInMillis()) {
                Log.d("", String.format("@xg addLocalNotifications expire %d", mVecLocalPush.elementAt(i)));
            } else {
                pushLocalNotification(mVecLocalPush.elementAt(i));
            }
        }
    }

    /**
     * Converts a time in epoch seconds to local date, hour and minute strings and registers a
     * fixed local notification for it; a time already in the past returns without scheduling.
     */
    private void pushLocalNotification(int time) {
        Log.d("", String.format("@xg pushLocalNotification"));
        Calendar calendar = Calendar.getInstance();
        // The multiplication by 1000L turns seconds into milliseconds without int overflow.
        calendar.setTimeInMillis(time * 1000L);
        if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            Log.d("", String.format("@xg pushLocalNotification before now"));
            return;
        }
        // Calendar.MONTH counts from 0, hence the + 1, so a month index of 2 gives "03"; the date
        // string is year, month and day joined with no separators.
        String sDate = digitToNumberString(calendar.get(Calendar.YEAR))
                + digitToNumberString(calendar.get(Calendar.MONTH) + 1)
                + digitToNumberString(calendar.get(Calendar.DAY_OF_MONTH));
        String sHour = digitToNumberString(calendar.get(Calendar.HOUR_OF_DAY));
        String sMin = digitToNumberString(calendar.get(Calendar.MINUTE));
        // Title, content, target activity and custom fields are fixed; only the date, hour and
        // minute depend on the given time.
        XGLocalMessage msg = new XGLocalMessage();
        msg.setType(1);
        msg.setTitle("Mtt Notice");
        msg.setContent("Your mtt game will start in 5 minutes");
        msg.setDate(sDate);
        msg.setHour(sHour);
        msg.setMin(sMin);
        msg.setAction_type(1);
        msg.setActivity("com.tencent.main.ActivityMain");
        HashMap<String, Object> customContent = new HashMap<>();
        customContent.put("gameversion", "40017");
        customContent.put("actiontype", "open");
        customContent.put("scene", "8");
        msg.setCustomContent(customContent);
        // Scheduling goes to the push library; this class keeps no handle to the scheduled
        // notification, which is why the times are kept in mVecLocalPush.
        XGPushManager.addLocalNotification(mActivity, msg);
        Log.d("", String.format("@xg XGPushManager.addLocalNotification %s %s %s", sDate, sHour, sMin));
        Log.d("", String.format("@xg XGPushManager.addLocalNotification %s", msg.toString()));
    }

    // 提前6分钟推送本地通知
    public void ufoXGPushLocalMsg(int time) {
        // Both the stored time and the notification use time - 360, so cancel calls must pass the
        // same original time; for example 1000000 is stored as 999640.
        Log.d("", String.format("@xg ufoXGPushLocalMsg %d", time));
        // If the shifted time was already stored and has expired, addLocalMsg removes it, yet
        // pushLocalNotification is still called; it then returns early because the time is in the
        // past.
        addLocalMsg(time - 360);
        pushLocalNotification(time - 360);
    }

    /**
     * Only clear-all is used here, so every scheduled local notification is cleared, the cancelled
     * time is removed from the list, and the remaining future times are scheduled again.
     */
    public void ufoXGCancelLocalMsg(int time) {
        Log.d("", String.format("@xg ufoXGCancelLocalMsg %d", time));
        // Clearing must come before addLocalNotifications, or the remaining entries would be
        // scheduled a second time.
        XGPushManager.clearLocalNotifications(mActivity);
        delLocalMsg(time - 360);
        addLocalNotifications();
    }

    /**
     * Clears the library's scheduled notifications and the list together, so a later cancel has
     * nothing left to re-add.
     */
    public void ufoXGClearLocalMsg() {
        XGPushManager.clearLocalNotifications(mActivity);
        mVecLocalPush.clear();
    }

    /**
     * One cached SoundPool sample per path. The volume and loop recorded when it was first
     * requested drive the first play in onLoadComplete; later plays from ufoSoundPlay pass their
     * own arguments and leave these fields unchanged.
     */
    public class SoundPoolItem {
        public int soundId;
        public float volume;
        public int loop;
        public int streamId; // 最近一次播放的流id

        /**
         * streamId starts at 0 until the first play stores a real stream id.
         */
        public SoundPoolItem(int soundId, float volume, int loop) {
            this.soundId = soundId;
            this.volume = volume;
            this.loop = loop;
        }
    }

}
