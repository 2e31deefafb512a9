/*
 * Connects the Facebook Android SDK to the game's notification layer for login, cached-token
 * restore, game requests, app invites, and link and photo sharing. All state lives in static
 * fields, so onCreate must run first. Its init stores the Activity, starts the SDK, creates the
 * shared CallbackManager, builds the dialogs for that Activity and makes the main-thread Handler
 * that the share and request methods post to. SDK results come back through onActivityResult into
 * the CallbackManager, which calls the nested callback classes. Each callback turns the outcome
 * into a ShareRet or LoginRet and hands it to WeGameNotifyGame. The slogin flag makes login
 * outcomes notify the game only while a login() call is pending.
 */
package com.tencent.msdk.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.consts.CallbackFlag;
import com.tencent.msdk.db.FBLoginModel;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.VersionHelper;
import com.tencent.msdk.tools.WeGameTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class FacebookHelper {

	
    /**
     * Activity from the latest init. login() uses it as the login host, and the install and
     * version checks fall back to it when given a null Context.
     */
    private static Activity sActivity;

    /**
     * init reads this only while it is still null. In that case init fills it from WeGame's
     * fb_appid and passes it to FacebookSdk.setApplicationId; a value set beforehand is kept as it
     * is.
     */
    private static String sApplicationId = null;

    /**
     * Has to be called before onCreate to change what init does. Once the field is non-null, init
     * neither loads fb_appid nor calls FacebookSdk.setApplicationId.
     */
    public static void setApplicationId(String applicationId){
        sApplicationId = applicationId;
    }

	private static DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
	/**
	 * The read permissions requested on every login() that has no current token. Arrays.asList
	 * gives a fixed-size list.
	 */
	private static List<String> permissions = Arrays.asList(
            "public_profile",
            "user_friends");
	/**
	 * login() applies this and defaultAudience to the LoginManager each time just before it starts
	 * a login.
	 */
	private static LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
	public static final int SHARE_PHOTO_REQUEST_CODE = 87601;
	public static final int SHARE_LINK_REQUEST_CODE = 87602;
	public static final String DESC_SUCCESS = "success";
	public static final String DESC_CANCELED = "canceled";
	public static final String DESC_FAIL = "fail";
	private static final String PERMISSION_USER_FRIENDS = "user_friends";
	private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";

    /**
     * Filled lazily by getLoginManager and reused afterwards, so the callback registered in init
     * and later logins use the same manager.
     */
    private static LoginManager sLoginManager;

    private static String sLoginLogoutEventName = "fb_login_view_usage";

	/**
	 * login() sets this to true, and the first login outcome that notifies clears it. Outcomes
	 * that find it false stay silent, so a token restored at startup or a later stray result sends
	 * no login notify.
	 */
	private static boolean slogin = false;
	/**
	 * Set to true when handleLoginRet takes a non-null token. Set to false on a failed pending
	 * login and on a logout that cleared a token.
	 */
	private static boolean sTokenValidate = false;
	/**
	 * Made in init on the main looper. sendRequest, sendFeed, shareLink and sharePhoto post to it,
	 * so they fail with a NullPointerException if init has not run.
	 */
	private static Handler sHandler = null;
	/**
	 * Created once on the first init and shared by the login callback and every dialog callback.
	 */
	private static CallbackManager sCallbackManager = null;

	/**
	 * The dialog fields below are replaced on every init. Show calls always use the dialog built
	 * for the latest Activity.
	 */
	private static ShareDialog sShareDialog = null;
    private static GameRequestDialog sGameRequestDialog = null;
    private static MessageDialog sMessageDialog = null;
    private static AppInviteDialog sAppInviteDialog = null;
    private static  LikeView sLikeView = null;

	/**
	 * Registered on both the share dialog and the message dialog. Success, cancel and error map to
	 * eFlag_Succ, eFlag_FB_UserCancelled and eFlag_Error, with the matching success, canceled or
	 * fail desc.
	 */
	private static class FBShareCallback implements FacebookCallback<Sharer.Result> {

		@Override
		public void onSuccess(Sharer.Result result) {
			Logger.d("FacebookHelper", "share success");
			ShareRet sr = new ShareRet();
			sr.platform = WeGame.getInstance().getPlatId();
			sr.desc = DESC_SUCCESS;
			sr.flag = CallbackFlag.eFlag_Succ;
			WeGameNotifyGame.getInstance().OnShareNotify(sr);
		}

		@Override
		public void onCancel() {
			Logger.d("FacebookHelper", "share canceled");
			ShareRet sr = new ShareRet();
			sr.platform = WeGame.getInstance().getPlatId();
			sr.desc = DESC_CANCELED;
			sr.flag = CallbackFlag.eFlag_FB_UserCancelled;
			WeGameNotifyGame.getInstance().OnShareNotify(sr);
		}

		@Override
		public void onError(FacebookException error) {
			Logger.d("FacebookHelper", "share error=" + error.toString());
			ShareRet sr = new ShareRet();
			sr.platform = WeGame.getInstance().getPlatId();
			sr.desc = DESC_FAIL;
			sr.flag = CallbackFlag.eFlag_Error;
			WeGameNotifyGame.getInstance().OnShareNotify(sr);
		}
		
	}

	/**
	 * Uses the same mapping as the share callback, except that an error reports
	 * eFlag_FB_ShareFailure instead of eFlag_Error. Results still go through OnShareNotify.
	 */
	private static class FBRequestDialogCallback implements FacebookCallback<GameRequestDialog.Result> {

		@Override
		public void onSuccess(GameRequestDialog.Result result) {
			Logger.d("FacebookHelper", "request success");
			ShareRet sr1 = new ShareRet();
			sr1.platform = WeGame.getInstance().getPlatId();
			sr1.desc = DESC_SUCCESS;
			sr1.flag = CallbackFlag.eFlag_Succ;
			WeGameNotifyGame.getInstance().OnShareNotify(sr1);
		}

		@Override
		public void onCancel() {
			Logger.d("FacebookHelper", "request canceled");
			ShareRet sr1 = new ShareRet();
			sr1.platform = WeGame.getInstance().getPlatId();
			sr1.desc = DESC_CANCELED;
			sr1.flag = CallbackFlag.eFlag_FB_UserCancelled;
			WeGameNotifyGame.getInstance().OnShareNotify(sr1);
		}

		@Override
		public void onError(FacebookException error) {
			Logger.d("FacebookHelper", "request error=" + error.toString());
			ShareRet sr1 = new ShareRet();
			sr1.platform = WeGame.getInstance().getPlatId();
			sr1.desc = DESC_FAIL;
			sr1.flag = CallbackFlag.eFlag_FB_ShareFailure;
			WeGameNotifyGame.getInstance().OnShareNotify(sr1);

		}
		
	}
	
	/**
	 * Reports app invite outcomes with the same flags and desc values as FBShareCallback.
	 */
	private static class FBAppInviteCallback implements FacebookCallback<AppInviteDialog.Result> {

		@Override
		public void onSuccess(AppInviteDialog.Result result) {			
			Logger.d("FacebookHelper", "app invite success");
			ShareRet sr = new ShareRet();
			sr.platform = WeGame.getInstance().getPlatId();
			sr.desc = DESC_SUCCESS;
			sr.flag = CallbackFlag.eFlag_Succ;
			WeGameNotifyGame.getInstance().OnShareNotify(sr);
		}

		@Override
		public void onCancel() {
			Logger.d("FacebookHelper", "app invite canceled");
			ShareRet sr = new ShareRet();
			sr.platform = WeGame.getInstance().getPlatId();
			sr.desc = DESC_CANCELED;
			sr.flag = CallbackFlag.eFlag_FB_UserCancelled;
			WeGameNotifyGame.getInstance().OnShareNotify(sr);
		}

		@Override
		public void onError(FacebookException error) {
			Logger.d("FacebookHelper", "app invite error=" + error.toString());
			ShareRet sr = new ShareRet();
			sr.platform = WeGame.getInstance().getPlatId();
			sr.desc = DESC_FAIL;
			sr.flag = CallbackFlag.eFlag_Error;
			WeGameNotifyGame.getInstance().OnShareNotify(sr);

		}
		
	}
	
	/**
	 * Only logs the raw Graph response and any error. The user JSON object is not read or stored.
	 */
	private static class FBGraphUserCallback implements GraphRequest.GraphJSONObjectCallback {

		@Override
		public void onCompleted(JSONObject object, GraphResponse response) {
			Logger.d("FacebookHelper", "onCompleted " + response.getRawResponse());
			if (null != response.getError()) {
				logError(response.getError().getException());
			}
		}
		
	}
	
	/**
	 * Does nothing for a null Activity. Otherwise it re-points every Activity-bound field at act,
	 * so it is safe to call again for a new Activity.
	 */
	private static void init(Activity act) {

		if (null == act) {
			return;
		}
		
		sActivity = act;
        if(sApplicationId == null){
            sApplicationId = WeGame.getInstance().fb_appid;
            FacebookSdk.setApplicationId(sApplicationId);
        }
        // The callback runs once the SDK has finished initialising. A cached token is then handed
        // to handleLoginRet. Because slogin is normally false at that point, the record is saved
        // and the token marked valid without notifying the game.
        FacebookSdk.sdkInitialize(act.getApplicationContext(), new FacebookSdk.InitializeCallback() {

            @Override
            public void onInitialized() {
                boolean result = initializeActiveSessionWithCachedToken();
                Logger.d("FacebookHelper", "init result=" + result);
            }
        });

		
		// The callback manager and the login callback are created once; the dialogs are made again
		// for each Activity given, so they show from the current one.
		if (null == sCallbackManager) {
			sCallbackManager = CallbackManager.Factory.create();
			getLoginManager().registerCallback(sCallbackManager, new FBLoginCallback());
		}
        // The message dialog gets its own FBShareCallback instance. Share and message results
        // therefore report identically.
        newShareDialog(act).registerCallback(sCallbackManager, new FBShareCallback());
        newMessageDialog(act).registerCallback(sCallbackManager, new FBShareCallback());
        newGameRequestDialog(act).registerCallback(sCallbackManager, new FBRequestDialogCallback());
        newAppInviteDialog(act).registerCallback(sCallbackManager, new FBAppInviteCallback());
        newLikeView(act);
		
		// Recreated on every init. Because it is bound to the main looper, posted work runs on the
		// UI thread whichever thread called the public method.
		sHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Returns true when the SDK already holds a current token, after passing it through
	 * handleLoginRet. Returns false when there is no token.
	 */
	private static boolean initializeActiveSessionWithCachedToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            handleLoginRet(accessToken);
            return true;
        }

        return false;
    }
	
	private static void logError(Exception e) {
		Logger.e("FacebookHelper", "error:" + e.getMessage());
	}

    /**
     * Does nothing without a current token. Otherwise it fires one asynchronous "me" request whose
     * result only reaches the log through FBGraphUserCallback.
     */
    private static void fetchUserInfo(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new FBGraphUserCallback());
            GraphRequest.executeBatchAsync(request);

        }
    }
	/**
	 * Called for SDK login success, for init's cached-token restore and for login() when a token
	 * exists. A null token only notifies failure if a login is pending. A non-null token is always
	 * saved and marked valid, but notifies only when pending.
	 */
	private static void handleLoginRet(AccessToken sess) {
        if(sess == null){
            if(slogin){
                slogin = false;
                LoginRet lr = new LoginRet();
                lr.platform = WeGame.FBPLATID;
                lr.desc = DESC_FAIL;
                lr.flag = CallbackFlag.eFlag_FB_LoginFail;
                sTokenValidate = false;
                WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
            }

        }
        else{
            LoginRet lr = new LoginRet();
            lr.flag = CallbackFlag.eFlag_Succ;
            lr.platform = WeGame.FBPLATID;


            // open_id and user_id both take the SDK user id.
            lr.open_id = sess.getUserId();
            TokenRet fbaccess = new TokenRet();
            fbaccess.type = 6;
            fbaccess.value = sess.getToken();
            // Milliseconds become whole seconds. For example, an expiry of 1,700,000,000,000 ms is
            // stored as 1,700,000,000, which still fits in an int.
            fbaccess.expiration = (int)(sess.getExpires().getTime() / 1000);       // expiry in seconds
            lr.token.add(fbaccess);

            // Second token entry with the same value and expiry as the first, differing only in
            // type. saveRecord reads it back as the pay token from index 1.
            TokenRet payaccess = new TokenRet();
            payaccess.type = 7;
            payaccess.value = sess.getToken();
            payaccess.expiration = (int) (sess.getExpires().getTime() / 1000);       // expiry in seconds
            lr.token.add(payaccess);

            lr.user_id = sess.getUserId();

            // desc lists the permissions the user declined
            lr.desc = "permission:";
            for (String permission : sess.getDeclinedPermissions()) {
                lr.desc += permission + "|";
            }

            String channelId = WGPfManager.getInstance().getChannelId();
            // Example: channel id "123" gives pf "desktop_m_fb-123-android-123".
            lr.pf = "desktop_m_fb-" + channelId + "-android-" + channelId;
            lr.pf_key = "pfkey";

            // The record is written before sTokenValidate is set and before the game is notified.
            saveRecord(lr);

            sTokenValidate = true;
            if(slogin){
                slogin = false;
                WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
            }
        }

    }

    /**
     * Relies on handleLoginRet having added exactly the access token at index 0 and the pay token
     * at index 1. A LoginRet with fewer than two tokens would throw IndexOutOfBoundsException
     * here.
     */
    private static void saveRecord(LoginRet lr) {
        FBLoginModel fui = new FBLoginModel();

        TokenRet token = lr.token.get(0);

        fui.open_id = lr.open_id;
        fui.access_token = token.value;
        fui.access_token_expire = token.expiration;

        TokenRet payToken = lr.token.get(1);
        fui.pay_token = payToken.value;
        fui.pay_token_expire = payToken.expiration;

        fui.pf = lr.pf;
        fui.pf_key = lr.pf_key;
        fui.save();
        Logger.d("FacebookHelper", "save fb login to db");
    }

    /**
     * Only checks that the SDK holds a current token. It ignores expiry and sTokenValidate, so it
     * can return true while isTokenValidate returns false, for example after a restore not yet
     * processed.
     */
    public static boolean isLogin(){
        AccessToken sess = AccessToken.getCurrentAccessToken();

        return sess != null;
    }

    public static boolean isTokenValidate(){
        return sTokenValidate;

    }


	/**
	 * The host Activity must forward its results here. Otherwise login and dialog callbacks never
	 * fire. Before init has created the callback manager, results are dropped.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (null != sCallbackManager) {
			sCallbackManager.onActivityResult(requestCode, resultCode, intent);
		}
	
	}

	/**
	 * savedInstanceState is ignored. All setup happens in init, which returns early on a null
	 * Activity and leaves every field unset.
	 */
	public static void onCreate(Activity act, Bundle savedInstanceState) {
		init(act);
	}

	private static class FBLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // handleLoginRet notifies success only if slogin is still set.
            Logger.d("FacebookHelper", "login success access " + loginResult.getAccessToken().toString());
            handleLoginRet(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            Logger.d("FacebookHelper", "login canceled");
            if (slogin) {
                slogin = false;
                LoginRet lr = new LoginRet();
                lr.platform = WeGame.getInstance().getPlatId();
                lr.desc = DESC_CANCELED;
                lr.flag = CallbackFlag.eFlag_FB_UserCancelled;
                WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
            }
        }

        /**
         * A pending login is reported as eFlag_FB_LoginFail, with desc set to "exception:" plus
         * the exception message. The error is also logged.
         */
        @Override
        public void onError(FacebookException exception) {
            Logger.d("FacebookHelper", "login error " + exception.toString());
            if (null == exception) {
                return;
            }

			if (slogin) {
				slogin = false;
				LoginRet lr = new LoginRet();
				lr.platform = WeGame.getInstance().getPlatId();
				lr.desc = "exception:" + exception.getMessage();
				lr.flag = CallbackFlag.eFlag_FB_LoginFail;
				WeGameNotifyGame.getInstance().OnPlatformLoginNotify(lr);
			}
			logError(exception);


		}
		
	}

	public static void onResume() {

	}

	public static void onDestroy() {
	}

	public static void onStop() {
	}

	public static void onPause() {
	}

	/**
	 * Returns true only if a current token existed and was cleared, which also clears
	 * sTokenValidate; slogin is left as it was.
	 */
	public static boolean logout() {

        AccessToken sess = AccessToken.getCurrentAccessToken();

        boolean ret = false;

        if (sess != null) {
            ret = true;
            AccessToken.setCurrentAccessToken(null);
            sTokenValidate = false;
        }

        return ret;
	}

	/**
	 * With a token already present no dialog opens and handleLoginRet runs at once and notifies.
	 */
	public static void login() {
        AccessToken sess = AccessToken.getCurrentAccessToken();

        // No token, so an SDK login is started from sActivity. slogin is set so that whichever of
        // FBLoginCallback's outcomes arrives next through onActivityResult notifies the game.
        if (sess == null) {

            LoginManager loginManager = getLoginManager();
            loginManager.setDefaultAudience(defaultAudience);
            loginManager.setLoginBehavior(loginBehavior);
            loginManager.logInWithReadPermissions(sActivity, permissions);
            slogin = true;

            AppEventsLogger logger = AppEventsLogger.newLogger(sActivity);
            Bundle parameters = new Bundle();
            parameters.putInt("logging_in", sess != null ? 0 : 1);

            logger.logSdkEvent(sLoginLogoutEventName, null, parameters);
        } else {
            // slogin is set before handleLoginRet so that the cached token is reported to the game
            // as a successful login.
            slogin = true;
            handleLoginRet(sess);
        }
	}
	
	/**
	 * A null Context falls back to sActivity. The method returns false when both are null, and
	 * true when either of the two checked package names is installed.
	 */
	public static boolean isFacebookAppInstalled(Context act) {

		boolean isAppInstalled = false;

		if (null == act) {
			act = sActivity;
		}

        if (null != act) {
            if (WeGameTools.isInstalledApp(act, "com.facebook.katana")) {
                isAppInstalled = true;
            } else if (WeGameTools.isInstalledApp(act, "com.facebook.wakizashi")) {
                isAppInstalled = true;
            }
        }


		return isAppInstalled;
		
	}
	
	/**
	 * Checks one package name, with the same null-Context fallback as isFacebookAppInstalled.
	 */
	public static boolean isFacebookMessengerInstalled(Context act) {
		
		boolean isAppInstalled = false;
		
		if (null == act) {
			act = sActivity;
		}
		
        if (null != act) {
            if (WeGameTools.isInstalledApp(act, "com.facebook.orca")) {
                isAppInstalled = true;
            }
        }
		
		return isAppInstalled;
	}
	
	/**
	 * Returns "" when no Context is available. Otherwise it tries the first package's version name
	 * and queries the second only when the first is empty.
	 */
	public static String getFacebookAppVersion(Context act) {
		
		if (null == act) {
			act = sActivity;
		}
		
		if (null == act) {
			return "";
		}
		
		String ver = VersionHelper.getAppVersionName(act, "com.facebook.katana");
		
		if (TextUtils.isEmpty(ver)) {
			ver = VersionHelper.getAppVersionName(act, "com.facebook.wakizashi");
		}
		
		return ver;
	}

    static LoginManager getLoginManager() {
        if (sLoginManager == null) {
            sLoginManager = LoginManager.getInstance();
        }

        return sLoginManager;
    }

    /**
     * Each new* method replaces its static field. Dialogs built for an earlier Activity stay
     * registered with the callback manager but are no longer used by show calls.
     */
    static ShareDialog newShareDialog(Activity activity) {
        sShareDialog = new ShareDialog(activity);
        return sShareDialog;
    }

    /**
     * Binds the LikeView to a fixed page URL as a PAGE object.
     */
    static LikeView newLikeView(Activity activity){
        Log.e("fbdebug", "activity is " + activity);
        sLikeView = new LikeView(activity);
        sLikeView.setObjectIdAndType("https://www.facebook.com/TencentPoker", LikeView.ObjectType.PAGE);
        return sLikeView;
    }

    /**
     * Does nothing before init has built the LikeView.
     */
    public static void performLikeView(){
        Log.e("fbdebug", "likeViewPerform -----5----");
        if(sLikeView != null){
            Log.e("fbdebug", "likeViewPerform -----6----");
            sLikeView.performLikeButton();
        }

    }

    static GameRequestDialog newGameRequestDialog(Activity activity) {
        sGameRequestDialog = new GameRequestDialog(activity);
        return sGameRequestDialog;
    }

    static MessageDialog newMessageDialog(Activity activity) {
        sMessageDialog = new MessageDialog(activity);
        return sMessageDialog;
    }

    static AppInviteDialog newAppInviteDialog(Activity activity) {
        sAppInviteDialog = new AppInviteDialog(activity);
        return sAppInviteDialog;
    }

    /**
     * Runs on the main thread via sHandler. action_type "send", "askfor" and "turn" map to the SDK
     * enum; any other value, or a missing one, leaves the action type null. When the dialog cannot
     * show or init has not run, the method only logs and the game gets no notify.
     */
    public static void sendRequest(final Bundle params) {
		Logger.d("FacebookHelper", "sendRequest " + params);
		sHandler.post(new Runnable() {

			@Override
			public void run() {

                String actionTypeString = params.getString("action_type");

                GameRequestContent.ActionType actionType = null;

                if (TextUtils.equals(actionTypeString, "send")) {
                    actionType = GameRequestContent.ActionType.SEND;
                } else if (TextUtils.equals(actionTypeString, "askfor")) {
                    actionType = GameRequestContent.ActionType.ASKFOR;
                } else if (TextUtils.equals(actionTypeString, "turn")) {
                    actionType = GameRequestContent.ActionType.TURN;
                } else {
                    Logger.d("FacebookHelper", "request action type unknown, set action type empty");
                }

                if (GameRequestDialog.canShow()) {
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setActionType(actionType)
                            .setData(params.getString("data"))
                            .setMessage(params.getString("message"))
                            .setTitle(params.getString("title"))
                            .setTo(params.getString("to"))
                            .setObjectId(params.getString("object_id"))
                            .build();

                    if (null != sGameRequestDialog) {
                        sGameRequestDialog.show(content);
                        Logger.d("FacebookHelper", "call request dialog show success");
                    } else {
                        Logger.d("FacebookHelper", "share dialog error, you should call init function");
                    }
                } else {
                    Logger.d("FacebookHelper", "can not show game request dialog, facebook sdk error");
                }

			}
		});
	}

	/**
	 * Only non-empty arguments go into the Bundle, so empty strings become missing keys that the
	 * posted runnable reads as null.
	 */
	public static void sendRequest(String action_type,
			String to_open_ids,
			String title,
			String message,
			String object_id,
			String data) {
		Bundle params = new Bundle();
		if (!TextUtils.isEmpty(message)) {
			params.putString("message", message);
		}

		if (!TextUtils.isEmpty(data)) {
			params.putString("data", data);
		}
		
		if (!TextUtils.isEmpty(title)) {
			params.putString("title", title);
		}
		
		if (!TextUtils.isEmpty(to_open_ids)) {
			params.putString("to", to_open_ids);
		}
		
		if (!TextUtils.isEmpty(action_type)) {
			params.putString("action_type", action_type);
		}
		
		if (!TextUtils.isEmpty(object_id)) {
			params.putString("object_id", object_id);
		}
		
		sendRequest(params);
	}
	
	/**
	 * Builds app invite content from the "link" and "picture" entries only. Any other keys in
	 * params are ignored, and when the dialog cannot show, the method only logs.
	 */
	public static void sendFeed(final Bundle params) {
		Logger.d("FacebookHelper", "sendFeed " + params);

        sHandler.post(new Runnable() {

            @Override
            public void run() {

                if (AppInviteDialog.canShow()) {

                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(params.getString("link"))
                            .setPreviewImageUrl(params.getString("picture"))
                            .build();


                    if (null != sAppInviteDialog) {
                        sAppInviteDialog.show(content);
                        Logger.d("FacebookHelper", "call app invite dialog success");
                    } else {
                        Logger.d("FacebookHelper", "app invite dialog error, you should call init function");
                    }
                } else {
                    Logger.d("FacebookHelper", "can not show app invite dialog");

                }

            }
        });
	}

	/**
	 * Maps title, caption, desc, media_url and url to the keys "name", "caption", "description",
	 * "picture" and "link", skipping empty ones. The Bundle overload reads only link and picture.
	 */
	public static void sendFeed(String title, String caption, String desc, String url, String media_url) {
		Bundle params = new Bundle();
		if (!TextUtils.isEmpty(title)) {
			params.putString("name", title);
		}

		if (!TextUtils.isEmpty(caption)) {
			params.putString("caption", caption);
		}

		if (!TextUtils.isEmpty(desc)) {
			params.putString("description", desc);
		}

		if (!TextUtils.isEmpty(media_url)) {
			params.putString("picture", media_url);
		}

		if (!TextUtils.isEmpty(url)) {
			params.putString("link", url);
		}

		sendFeed(params);
	}
	
	/**
	 * send to friends
	 */
	public static void sendToFriends(String to_open_ids, String title, String message, String itemid) {
		// itemid is passed as the object id, and no extra data is sent.
		sendRequest("send", to_open_ids, title, message, itemid, null);
    }
	
	/**
	 * ask for friends
	 */
	public static void askForFriends(String to_open_ids, String title, String message, String itemid) {
		sendRequest("askfor", to_open_ids, title, message, itemid, null);
	}

	/**
	 * No action type, recipients or object id are passed, so the request carries only title and
	 * message.
	 */
	public static void inviteFriends(String title, String message) {
		sendRequest(null, null, title, message, null, null);
	}
	
	/**
	 * caption and media_url are used only by the fallback. If a link share cannot show, sendFeed
	 * posts again to sHandler, so the fallback runs on a later main-loop turn.
	 */
	public static void shareLink(final String title, final String caption, final String desc, final String url, final String media_url) {
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentDescription(desc)
                            .setContentTitle(title)
                            .setContentUrl(Uri.parse(url))
                            .build();

                    if (null != sShareDialog) {
                        sShareDialog.show(content);
                        Logger.d("FacebookHelper", "call share dialog success");

                    } else {
                        Logger.d("FacebookHelper", "share dialog error, you should call init function");
                    }
                } else {
                    Logger.d("FacebookHelper", "can not show share link dialog, try send feed");
                    sendFeed(title, caption, desc, url, media_url);
					
				}

			}
		});
		
	}
	
	/**
	 * An empty path or a file that does not decode reports eFlag_FB_ShareFailure at once, with no
	 * dialog shown. Decoding happens on the main thread.
	 */
	public static void sharePhoto(final String path) {
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(path)) {
					ShareRet sr = new ShareRet();
					sr.platform = WeGame.getInstance().getPlatId();
					sr.desc = DESC_FAIL;
					sr.flag = CallbackFlag.eFlag_FB_ShareFailure;
					WeGameNotifyGame.getInstance().OnShareNotify(sr);
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (null == bitmap) {
					ShareRet sr = new ShareRet();
					sr.platform = WeGame.getInstance().getPlatId();
					sr.desc = DESC_FAIL;
					sr.flag = CallbackFlag.eFlag_FB_ShareFailure;
					WeGameNotifyGame.getInstance().OnShareNotify(sr);
					return;
				}
				
				ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
				photos.add(bitmap);
				sharePhotos(photos);				
			}
		});
	}
	
	/**
	 * Same checks as the path overload: null, zero-length or undecodable bytes report
	 * eFlag_FB_ShareFailure without showing a dialog.
	 */
	public static void sharePhoto(final byte[] data) {
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				if (null == data || 0 == data.length) {
					ShareRet sr = new ShareRet();
					sr.platform = WeGame.getInstance().getPlatId();
					sr.desc = DESC_FAIL;
					sr.flag = CallbackFlag.eFlag_FB_ShareFailure;
					WeGameNotifyGame.getInstance().OnShareNotify(sr);
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (null == bitmap) {
					ShareRet sr = new ShareRet();
					sr.platform = WeGame.getInstance().getPlatId();
					sr.desc = DESC_FAIL;
					sr.flag = CallbackFlag.eFlag_FB_ShareFailure;
					WeGameNotifyGame.getInstance().OnShareNotify(sr);
					return;
				}
				
				ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
				photos.add(bitmap);
				sharePhotos(photos);				
			}
		});
	}
	
	/**
	 * Prefers the share dialog and falls back to the message dialog. Both report through
	 * FBShareCallback. If neither can show, or the chosen dialog was never built, the method only
	 * logs and the game gets no notify.
	 */
	private static void sharePhotos(Collection<Bitmap> bitmaps) {

        if (ShareDialog.canShow(SharePhotoContent.class)) {

            ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>(bitmaps.size());

            for (Bitmap bitmap : bitmaps) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                photos.add(photo);
            }

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhotos(photos)
                    .build();

            if (null != sShareDialog) {
                sShareDialog.show(content);
                Logger.d("FacebookHelper", "call share dialog show success");
            } else {
                Logger.d("FacebookHelper", "share dialog error, you should call init function");
            }

        } else if (MessageDialog.canShow(SharePhotoContent.class)) {

            Logger.d("FacebookHelper", "share dialog can not show, change to use message dialog");

            ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>(bitmaps.size());

            for (Bitmap bitmap : bitmaps) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                photos.add(photo);
            }

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhotos(photos)
                    .build();

            if (null != sMessageDialog) {
                sMessageDialog.show(content);
                Logger.d("FacebookHelper", "call message dialog show success");
            } else {
                Logger.d("FacebookHelper", "share dialog error, you should call init function");
            }

        } else {
            Logger.d("FacebookHelper", "can not show share photo dialog and message dialog");
        }

	}
}
