/*
 * Runs the game inside a Cocos2d-x activity and connects Android events to the native engine
 * through GLThread calls. The static block loads two native libraries. onCreate first decides
 * whether this instance duplicates a game activity that is already stacked; if so it finishes, and
 * the later lifecycle callbacks skip the platform work. Otherwise it checks SD card presence and
 * free space, then builds the JNIInterface, the ResHandler and a full-screen RelativeLayout
 * overlay for extra views, and initialises the login, ad, push, payment and analytics helpers.
 * Sensor, multi-touch and Wi-Fi signal reporting are switched on later through public methods.
 */
package com.tencent.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.example.wegame.api.WTPlatform;
import com.inmobi.commons.InMobi;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gles.GLThread;
import com.tencent.ibg.AppFlyerHelper;
import com.tencent.ibg.EmailHelper;
import com.tencent.ibg.EmbedWebView;
import com.tencent.ibg.GooglePayHelper;
import com.tencent.ibg.IMEEditTextWraper;
import com.tencent.ibg.JNIHelper;
import com.tencent.ibg.MTAHelper;
import com.tencent.ibg.MoviePlayer;
import com.tencent.ibg.SaveToAlbum;
import com.tencent.jni.JNIInterface;
import com.tencent.jni.MonitorReport;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.util.BaseResUtill;
import com.tencent.util.WebCallActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends Cocos2dxActivity{
    
	/**
	 * Created only on the full-setup path of onCreate, so getJNIInterface returns null for a
	 * duplicate instance or after a storage failure.
	 */
	private JNIInterface mJNIInterface;

	static{
		// Runs once when the class is loaded, so the native code is available before any instance
		// method runs.
		System.loadLibrary("tersafe");
		System.loadLibrary("qqgame");
	}
    
	/**
	 * Defaults to this activity but can be replaced by setActivity; onNewIntent, onCreate and the
	 * Wi-Fi receiver read the intent or system services through it.
	 */
	private Activity mActivity = this; 

	/**
	 * Built lazily in onCreate only after the storage checks pass; startCopyRes dereferences it,
	 * so it must be called after a successful setup.
	 */
	private ResHandler mResHandler = null;

	private LayoutHandle layoutHandle = new LayoutHandle();	

	private Context mContext = null;
	
	/**
	 * Becomes true only at the end of the full onCreate path; onPause and onResume check it before
	 * walking mViewsContainer, which is unset otherwise.
	 */
	private boolean hasInit = false;
	
	private BroadcastReceiver mWifiSignalChangedReceiver = null;
	/**
	 * Allocated once with 20 entries on the first enable and kept when multi-touch is turned off
	 * again.
	 */
	private TouchPoint[] mTouchPoints = null;
	private boolean mMultiTouchEnabled = false;
	/**
	 * True only on API levels above 8 when GLThread.ufoAndroidSetAasset accepts the AssetManager;
	 * it is handed to ResHandler and reported by hasReadFromAssets.
	 */
	private boolean mSupportReadResFromAssets;
	
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private SensorEventListener mSensorListener;
	private boolean mAccelerometerEnabled = false;
	
    private RelativeLayout mViewsContainer;

	private static final String str_cn_no_space = "SDCard\u701b\u6a3a\u504d\u7ecc\u6d2a\u68ff\u6d93\u5d85\ue644, \u7487\u70fd\u5674\u93c0\u60e7\u74e8\u934c\u3127\u2516\u95c2\u7fe0\u4e92\u935a\u5ea8\u5678\u93c2\u677f\u60ce\u9354\u3127\u25bc\u6434\u5fcb\ufffd\ufffd";

	private static final String str_cn_no_sdcard = "\u93c8\ue044\u5f42\u941c\u765dDCard, \u7487\u5cf0\u7568\u7441\u546d\u30bd\u6d60\u30e5\u6097\u95b2\u5d86\u67ca\u935a\ue21a\u59e9\u7ecb\u5b2a\u7c2d\u9286\ufffd";

	private static final String str_cn_res_init = "\u59dd\uff45\u6e6a\u9352\u6fc6\ue750\u9356\u682c\u796b\u5a67\u6136\u7d1d \u7487\u98ce\u25e2\u7edb\ufffd...";

	private static final String str_cn_btn_ok = "\u7ead\ue1bc\u757e";

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	public static final int MINISIZE_SDCardSpace = 1024*1024*2;

	/**
	 * 40 * 1024 * 1024 = 41,943,040 bytes.
	 */
	public static final int LARGESIZE_SDCardSpace = 1024*1024*40;

	private boolean bIsReduplicateGameActivity = false;

	/**
	 * Decided in onCreate before super.onCreate; onStop, onDestroy, onPause and onResume read it
	 * to skip platform calls on a duplicate instance.
	 */
	protected boolean bReduplicateGameActivity = false;
    
	//信鸽push sdk 拉起参数
    private String mXGParam = null;
    
    public void setActivity(Activity e) {
    	mActivity = e;
    }

    private static final String APPID_QQ = "YOUR_QQ_APP_ID";
    private static final String APPKEY_QQ = "YOUR_QQ_APP_KEY";
    
    private static final String APPID_WX = "YOUR_WX_APP_ID";
    private static final String APPKEY_WX = "YOUR_WX_APP_KEY";
    
    private static final String APPID_FB = "YOUR_FB_APP_ID";
    private static final String APPKEY_FB = "YOUR_FB_APP_KEY";
    
    private static final String APPID_WTLOGIN = "YOUR_WTLOGIN_APP_ID";
    
    //for MTA
    private static final String MTA_KEY = "YOUR_MTA_KEY";
    private static final String BUGLY_ID = "YOUR_BUGLY_ID";
    private static final String BEACON_KEY = "YOUR_BEACON_KEY";
    
    /**
     * Fills one MsdkBaseInfo and starts WGPlatform, then WTPlatform; the offer id reuses the QQ
     * app id, and the qk id is the WX id with a "G_" prefix, so "abc" becomes "G_abc". onCreate
     * calls this before WGPlatform.handleCallback, so the platform is initialised before the
     * launch intent reaches it.
     */
    private void loadPlatRes(Bundle savedInstanceState) {
    	MsdkBaseInfo baseInfo = new MsdkBaseInfo();
    	baseInfo.qqAppId = APPID_QQ;
    	baseInfo.qqAppKey = APPKEY_QQ;
    	baseInfo.wxAppId = APPID_WX;
    	baseInfo.wxAppKey = APPKEY_WX;
    	baseInfo.fbAppId = APPID_FB;
    	baseInfo.fbAppKey = APPKEY_FB;
    	baseInfo.offerId = APPID_QQ;
    	baseInfo.qkAppId = "G_" + APPID_WX;
    	baseInfo.qkAppKey = APPKEY_WX;
    	baseInfo.beaconKey =BEACON_KEY;
    	baseInfo.mtaKey =MTA_KEY;
    	baseInfo.buglyId = BUGLY_ID;
    	
    	WGPlatform.Initialized(this, baseInfo, savedInstanceState);
    	
    	WTPlatform.WTInitialized(this, APPID_WTLOGIN);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        // The intent is replaced first so that mActivity.getIntent() reads the new one; intents
        // that carry HALL_PARTY_INFO are kept away from WGPlatform.
        setIntent(intent);
		String strHallPartyInfo = mActivity.getIntent().getStringExtra("HALL_PARTY_INFO");
		if(strHallPartyInfo == null)
		{	
			WGPlatform.handleCallback(intent);
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// results of the movie player are not forwarded
    	if( requestCode != MoviePlayer.REQUEST_CODE ){
    		WGPlatform.onActivityResult(requestCode, resultCode, data);
    		if (!GooglePayHelper.handleActivityResult(requestCode, resultCode, data)){
    			super.onActivityResult(requestCode, resultCode, data);
			
		}
    	}
    }
    
    protected boolean isReduplicateGameActivity() {
    	return bReduplicateGameActivity;
    }

    protected void setReduplicateGameActivity(boolean b)
    {
    	bReduplicateGameActivity = b;;
    }

	/**
	 * Asks for the single most recent running task and returns its activity count; it returns 0
	 * when the manager or the task list is null. onCreate treats a count above 1 as a sign that
	 * this activity joined an existing stack.
	 */
	public  int getActivityNum()
	{
			int activityNum = 0;
		
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			if (activityManager  != null)
			{
				List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
	
				if(taskList != null) {
		            ActivityManager.RunningTaskInfo task = taskList.get(0);
		            activityNum = task.numActivities;
		        }
			}
			return activityNum;		
	}
	
    @Override  
    public void onCreate(Bundle savedInstanceState){  
   	 	Log.d("qqtexas", "ActivityMain.onCreate().");
		 
		boolean bXGPushClicked = false;

    	Intent myIntent = getIntent(); 
    	// Resets the same launch intent before the push SDK inspects the activity.
    	setIntent(myIntent);
    	
        InMobi.initialize(this, "YOUR_INMOBI_PROPERTY_ID");
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(this);
		
		//信鸽push
    	XGPushClickedResult click = null;
	    try
	    {
            // Exceptions from the push SDK are swallowed and click stays null, which is handled as
            // a normal launch.
            click = XGPushManager.onActivityStarted(this);
	    }
	    catch(Exception e)
	    {
	    }
	    
        if (click != null)
        {
        	// A push launch later exempts this instance from duplicate detection.
        	bXGPushClicked = true;
            String customContent = click.getCustomContent();
	    	if (null != customContent && customContent.length() != 0) {
		   		 JSONObject json;
	   			 
		   		 // Stays "0" when the payload has no gameversion, because getString throws and the
		   		 // catch leaves the default.
		   		 String strGameVersion = "0";
		   		 try {
		   			 json = new JSONObject(customContent);
		   			 Log.d("TPush", "\u9477\ue044\u757e\u6d94\u5873ey-value:"+json);		   			 
		   			 strGameVersion = json.getString("gameversion");
		   		 } catch (JSONException e1) {
		   			 e1.printStackTrace();
		   		 }

		   		 // The payload is parsed a second time, independently, so a missing gameversion
		   		 // does not stop the action parsing. For example, actiontype "joingame" with
		   		 // gameversion "3" and zone_room_table_seat "1_2" gives "1,3,1_2", and actiontype
		   		 // "open" with scene "hall" and no version gives "2,0,hall"; any other action
		   		 // leaves mXGParam null.
		   		 try {
		   			 json = new JSONObject(customContent);
		   			 Log.d("TPush", "\u9477\ue044\u757e\u6d94\u5873ey-value:"+json);

		   			 String customValue1 = json.getString("actiontype");
		   			 
		   			 if (customValue1.equals("joingame")) {
		   				 String zoneid = json.getString("zone_room_table_seat");
		   				 mXGParam = "1," + strGameVersion + "," + zoneid;

		   			 } else if(customValue1.equals("open")) {
		   				 String scene = json.getString("scene");
		   				 mXGParam = "2," + strGameVersion + "," + scene;
		   			 }		
		   		 } catch (JSONException e1) {
		   			 e1.printStackTrace();
		   		 }
	    	}
        }
		
   	 	setIntent(myIntent);
		
		// An instance counts as a duplicate when its task already holds other activities and it
		// was not opened from a push. If WebCallActivity marked that it created this activity, the
		// flag is consumed and the instance is kept.
		if (getActivityNum() > 1 && !bXGPushClicked)
		{
			if (WebCallActivity.isCreateActiviy()) {
				setReduplicateGameActivity(false);
				WebCallActivity.SetCreateActiviy(false);
			} else {
				setReduplicateGameActivity(true);
			}
		}
		
        // The flag above is settled before super.onCreate, so every later lifecycle callback sees
        // the final decision.
        super.onCreate(savedInstanceState);  
        
     	if(isReduplicateGameActivity()){
     		Log.d("qqtexas", "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
     		// Skips all setup, so hasInit stays false and the pause and resume child walks never
     		// run.
     		finish();
     	}
     	else{
        	Context context = getApplicationContext();  
        	mContext = context;
             	
			MonitorReport.setContext(context);

        	// Hardware volume keys then adjust the music stream.
        	mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        	
     		//解析出传递过来的参数
         	String strHallPartyInfo = mActivity.getIntent().getStringExtra("HALL_PARTY_INFO");			
        	
			JNIHelper.nativeSetContext(this);

    		EmailHelper.Initilize(this); 	 		
     		SaveToAlbum.init(this);
    		BaseResUtill.initStaticData();
			
			loadPlatRes(savedInstanceState);
			// Same HALL_PARTY_INFO rule as in onNewIntent, applied to the launch intent.
			if(strHallPartyInfo == null)
			{	
				WGPlatform.handleCallback(getIntent());
			}
    		
    		int sdkVer = Build.VERSION.SDK_INT;
    		// Short-circuit evaluation means ufoAndroidSetAasset is not called at all on API level
    		// 8 or below.
    		if( (sdkVer > 8 )
    				&& GLThread.ufoAndroidSetAasset(getAssets()) ){
    					mSupportReadResFromAssets = true;
    		}else{
    			mSupportReadResFromAssets = false;
    		}
    		
    		// Without an SD card a dialog is shown and the rest of setup is skipped; both OK and
    		// Back finish the activity and kill the process.
    		if( !BaseResUtill.isSdPresent() ){
    			
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(str_cn_no_sdcard)
				.setPositiveButton(str_cn_btn_ok, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityMain.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
					}
				}).create();
				
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
							ActivityMain.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
						}
						// Returning false leaves the key event unconsumed; for Back the process
						// has already been killed.
						return  false;
					}
				});
				alertDialog.show();

    		}
    		else if( !BaseResUtill.isSpaceSurfficient() ){
    			
				// The low-space case behaves like the missing-card dialog, with a different
				// message.
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(str_cn_no_space)
				.setPositiveButton(str_cn_btn_ok, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityMain.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
					}
				}).create();

				
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
							ActivityMain.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
						}
						return  false;
					}
				});
				alertDialog.show();

    		}
    		else{
    			
        		// The JNIInterface must exist before GLThread.ufoInit receives it; the resource
        		// handler is created in between.
        		mJNIInterface = new JNIInterface(this);

        		// An existing handler is kept rather than replaced.
        		if( mResHandler == null ){
        			mResHandler = new ResHandler(ActivityMain.this, mSupportReadResFromAssets);
        		}
        		GLThread.ufoInit(mJNIInterface);

        		init();    		
        		
        		initViewContainer();
        		
        		//方向感应设置
        		int sensorState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        		// At startup only auto-rotate value 1 changes the orientation; otherwise the
        		// declared orientation stays until the observer fires.
        		if(sensorState == 1)
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        		// Handler is created on the main thread, so onChange runs there; each change to
        		// the auto-rotate setting picks sensor landscape for 1 and fixed landscape for any
        		// other value.
        		ContentObserver observer = new ContentObserver(new Handler())
        		{
        			public void onChange(boolean selfChange)
        			{
        				super.onChange(selfChange);
        				int sensorState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        				if(sensorState == 1)
        					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        				else
        					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        			}
        		};
        		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, observer);
        		
        		GooglePayHelper.onCreate(this);
        		GooglePayHelper.setDebugLog(true);
        		GooglePayHelper.setEnvironment(0) ;
        		
        		AppFlyerHelper.init(this);
        		
        		MoviePlayer.Init(this);
        		
        		MTAHelper.init(this);
        		
        		// Set last, so it is true only when every step above has run.
        		hasInit = true;
        	}
     	}
    }  

    /**
     * The container fills the parent on both axes and is added with addContentView, so it overlays
     * the content that is already set; the IME edit-text wrapper and the embedded web view use it
     * as their parent.
     */
    private void initViewContainer() {
   	 mViewsContainer = new RelativeLayout(this);
   	 	layoutHandle.setView(mViewsContainer);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
      		  RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(mViewsContainer, lp);
        IMEEditTextWraper.Init(mViewsContainer);
		EmbedWebView.Init(this, mViewsContainer);
    }

 /**
  * Scans up to 100 tasks and stops at the first whose top activity belongs to the hard-coded
  * package. If the base activity belongs to the package too, all activities are counted; otherwise
  * one is subtracted, so 3 becomes 2. It returns 0 when no task matches.
  */
 public static int getActivityNum(Context context){  
	    int runningActivityNum = 0;  
	    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(100);   
	    //log  
	    String MY_PKG_NAME = "com.tencent.texasholdem";  
	    String TAG = "CTU_LOG_A";  
	    for(ActivityManager.RunningTaskInfo info : runningTaskInfo){  
	        Log.i(TAG, "info.topActivity.getPackageName()=" + info.topActivity.getPackageName()
	        	+ " ,info.baseActivity.getPackageName()="+info.baseActivity.getPackageName()
	        	+ " ,info.numActivities="+info.numActivities);  
	        if(info.topActivity.getPackageName().equals(MY_PKG_NAME) && info.baseActivity.getPackageName().equals(MY_PKG_NAME)){  
	            runningActivityNum = info.numActivities;  
	            break;  
	        }else if(info.topActivity.getPackageName().equals(MY_PKG_NAME) && !info.baseActivity.getPackageName().equals(MY_PKG_NAME)){  
	        	// the task was started by another app; its base activity is not counted
	        	runningActivityNum = info.numActivities - 1;  
	        	break;
	        }  
	    }  
	    return runningActivityNum;  
	} 

	/**
	 * Null unless the launch came from a push with a recognised actiontype.
	 */
	public String getXGStartParam() {
		return mXGParam;
	}	
	
    @Override
    protected void onStop() {
        super.onStop();
       	if(isReduplicateGameActivity()){
       		Log.d("qqtexas", "mainActivity onStop~~~.Reduplicate game activity was detected.Return immediately.");
       	}
       	else{
       		WGPlatform.onStop();
       	}
    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    /**
     * Chartboost is always torn down; only a non-duplicate instance tears down WGPlatform and then
     * kills the process, so closing a duplicate leaves the running game alive.
     */
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        Chartboost.onDestroy(this);
       	if(isReduplicateGameActivity()){
         	Log.d("qqtexas", "mainActivity onDestroy~~~.Reduplicate game activity was detected.Return immediately.");
       	}
       	else{
       		WGPlatform.onDestory(this);
        	android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
       	}
    }  
      
    @Override  
    protected void onPause() {  
        super.onPause();  
       	if(isReduplicateGameActivity()){
          	Log.d("qqtexas", "mainActivity onPause~~~.Reduplicate game activity was detected.Return immediately.");
       	}
       	else 
       	{
       		WGPlatform.onPause();
       		Chartboost.onPause(this);
       		if(hasInit) {
		    	// Each child's public no-argument onPause, if it has one, is called through
		    	// reflection; children without it throw NoSuchMethodException, which is ignored.
		    	for( int i = 0; i < mViewsContainer.getChildCount(); ++i ){
		    		View child = mViewsContainer.getChildAt(i);
		    		try{
		    			Method mth = child.getClass().getMethod("onPause");
		    			mth.invoke(child);
		    		}
		    		catch(Exception e){
		    			//do nothing;
		    		}
		    	}
       		}
        	// Pairs with XGPushManager.onActivityStarted in onCreate.
        	XGPushManager.onActivityStoped(this);
        }
    }  
    
    @Override
    public void onBackPressed() {
       // Chartboost gets the first chance to handle Back, for example to close an ad.
       if(!Chartboost.onBackPressed())
    	   super.onBackPressed();
    }
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        Chartboost.onResume(this);
        if(isReduplicateGameActivity()){
         	Log.d("qqtexas", "mainActivity onResume~~~.Reduplicate game activity was detected.Return immediately.");
       	}
       	else 
       	{
       		WGPlatform.onResume();
       		if(hasInit) {
       			// Mirrors the pause walk with each child's onResume.
       			for( int i = 0; i < mViewsContainer.getChildCount(); ++i )
		    {
		    		View child = mViewsContainer.getChildAt(i);
		    		try{
		    			Method mth = child.getClass().getMethod("onResume");
		    			mth.invoke(child);
		    		}
		    		catch(Exception e){
		    			//do nothing;
		    		}
		    	}
		    }
		}
    }  
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Menu and Back go to the GL surface view inherited from Cocos2dxActivity whenever it
    	// exists; other keys use the default handling.
    	if( (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK )
    			&& mGLSurfaceView != null ){
	    	return mGLSurfaceView.onKeyDown(keyCode, event);
    	}
    	else{
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
    	//暂时保存一个可能存在的参数
		String param = "The application that was killed by system is now restarting!";
    	// Stores a fixed message that onRestoreInstanceState reads back and logs.
    	outState.putString("param", param);
        super.onSaveInstanceState(outState);  
    }  
  
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
    	{
    		//从之前存的地方得到相关的变量值,这里获取传进来的值  
    		String param = savedInstanceState.getString("param");  
        	Log.e("onRestoreInstanceState called",param);
    		super.onRestoreInstanceState(savedInstanceState);  
    	}
    }
    
    public void addView(View view, RelativeLayout.LayoutParams lp)
    {
       	// Requires the container built by initViewContainer; hasInit tells whether it exists.
       	mViewsContainer.addView(view, lp);
    }
    
    public void removeView(View view)
    {
    	mViewsContainer.removeView(view);
    }

    public void requesSubViewLayout() {
        // Queues six messages with what = 1, at 50, 100, 200, 500, 700 and 1000 ms, so
        // layoutHandle repeats its work over about one second; each call adds six more.
        layoutHandle.sendEmptyMessageDelayed(1, 50);        
        layoutHandle.sendEmptyMessageDelayed(1, 100);        
        layoutHandle.sendEmptyMessageDelayed(1, 200);               
        layoutHandle.sendEmptyMessageDelayed(1, 500);
        layoutHandle.sendEmptyMessageDelayed(1, 700);
        layoutHandle.sendEmptyMessageDelayed(1, 1000);
     }
    
    class TouchPoint {
    	float x = 0.0f;
    	float y = 0.0f;
    }
    
    private Class<?> mClassMotionEvent = null;
    private Method mMethodGetPointerId = null;
    private Method mMethodGetPointerCount = null;
    private Method mMethodGetX = null;
    private Method mMethodGetY = null;
    /**
     * Does nothing when the state is unchanged. On enable it allocates the point array once and
     * looks up the MotionEvent pointer methods by reflection; if any lookup fails the flag goes
     * back to false. Disabling only clears the flag and keeps the array and the methods.
     */
    public void setMultiTouchEnabled(boolean enabled) {
    	if(mMultiTouchEnabled != enabled) {
    		mMultiTouchEnabled = enabled;
    		if(enabled){
    			if(mTouchPoints == null) {
    				mTouchPoints = new TouchPoint[20];
    				for(int i = 0; i < mTouchPoints.length; i++) {
    					mTouchPoints[i] = new TouchPoint();
    				}
    			}
    			
    			try {
    				mClassMotionEvent = Class.forName("android.view.MotionEvent");
    				try {
    					mMethodGetPointerId = mClassMotionEvent.getMethod("getPointerId", new Class[]{int.class});
    					mMethodGetPointerCount = mClassMotionEvent.getMethod("getPointerCount");
    					mMethodGetX = mClassMotionEvent.getMethod("getX", new Class[]{int.class});
    					mMethodGetY = mClassMotionEvent.getMethod("getY", new Class[]{int.class});
    					mMultiTouchEnabled = true;
    				} catch (SecurityException e) {
    					e.printStackTrace();
    					mMultiTouchEnabled = false;
    				} catch (NoSuchMethodException e) {
    					mMultiTouchEnabled = false;
    				}
    			} catch (ClassNotFoundException e) {
    				e.printStackTrace();
    				mMultiTouchEnabled = false;
    			}
    		}
    	}
    }
    
    /**
     * The state check means unregistering happens only after an earlier enable, when
     * mSensorManager is set. Each enable creates a new listener at game rate, and the callback
     * checks the flag again so late events after a disable are dropped.
     */
    public void setAccelerometer(boolean enabled) {
    	if(mAccelerometerEnabled != enabled) {
    		mAccelerometerEnabled = enabled;
    		
    		if(enabled) {
    			mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    			mSensorListener = new SensorEventListener() {
					@Override
					public void onSensorChanged(SensorEvent e) {
						if(mAccelerometerEnabled)
							GLThread.ufoOnAccelerometer(e.values[0], e.values[1], e.values[2], 0);
					}

					@Override
					public void onAccuracyChanged(Sensor s, int accuracy) {
						
					}
				};
    			
    			mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    		}
    		else {
    			mSensorManager.unregisterListener(mSensorListener, mSensor);
    		}
    	}
    }
    
    public boolean hasReadFromAssets(){
    	return mSupportReadResFromAssets;
    }
    
	/**
	 * The null check makes repeat calls do nothing. RSSI maps to a level, for example -55 gives
	 * VERYGOOD and -85 gives POOR; -100 or lower, and any non-negative value, stays SIGNAL_NONE.
	 * Disabled Wi-Fi reports SIGNAL_NONE, and a null connection info reports nothing.
	 */
	public void registerWifiSignalChangedReceiver() {
		if (mWifiSignalChangedReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

			mWifiSignalChangedReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					if (WifiManager.RSSI_CHANGED_ACTION.equals(action)
							|| WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
						int gmWirelessSignal = JNIInterface.SIGNAL_NONE;

						WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
						if (wifiManager.isWifiEnabled()) {
							WifiInfo info = wifiManager.getConnectionInfo();
							if (info != null){
								int rssi = info.getRssi();
								if (rssi < 0){
									if (rssi > -40){
										gmWirelessSignal = JNIInterface.SIGNAL_EXCELLENT;// 4格
									}else if (rssi > -60){
										gmWirelessSignal = JNIInterface.SIGNAL_VERYGOOD;// 3格
									}else if (rssi > -70){
										gmWirelessSignal = JNIInterface.SIGNAL_AVERAGE;// 2.5格
									}else if (rssi > -80){
										gmWirelessSignal = JNIInterface.SIGNAL_FAIR;// 2格
									}else if (rssi > -100){
										gmWirelessSignal = JNIInterface.SIGNAL_POOR;// 1格
									}
								}
								GLThread.ufoOnWirelessSignalChanged(JNIInterface.SIGNAL_WIFI, gmWirelessSignal);
							}
						} 
						else 
						{
							GLThread.ufoOnWirelessSignalChanged(JNIInterface.SIGNAL_WIFI, gmWirelessSignal);
						}
					}
				}
			};

			registerReceiver(mWifiSignalChangedReceiver, filter);
		}
	}

    /**
     * Clearing the field lets registerWifiSignalChangedReceiver register again later.
     */
    public void unregisterWifiSignalChangedReceiver() {
		if (mWifiSignalChangedReceiver != null) {
			unregisterReceiver(mWifiSignalChangedReceiver);
			mWifiSignalChangedReceiver = null;
		}
	}

	public JNIInterface getJNIInterface() {
		return mJNIInterface;
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		// Returns the Cocos2dxGLSurfaceView instance, not the mGLSurfaceView field used in
		// onKeyDown.
		return Cocos2dxGLSurfaceView.getInstance();
	} 

	public void startCopyRes(boolean shouldShowProgress, boolean forceCopy) {
		Log.i("ActivityMain", "[startCopyRes] shouldShowProgress=" + shouldShowProgress + ",forceCopy=" + forceCopy);
		// Fails with a NullPointerException if onCreate skipped resource setup, because
		// mResHandler is still null.
		mResHandler.startCopyRes(shouldShowProgress, forceCopy);
	}
}
