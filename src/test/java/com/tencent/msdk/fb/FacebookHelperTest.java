/*
 * Drives FacebookHelper's static login, share, request, like and app-detection calls through a
 * started ActivityMain. Each test checks the activity the call starts and the notify lines the
 * engine receives. Results are fed back through the activity's onActivityResult. setUp clears the
 * login records so every test starts logged out, and p holds the plat id prefix that share
 * notifications start with.
 */
package com.tencent.msdk.fb;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.model.*;
import com.facebook.share.widget.*;
import com.tencent.host.*;
import com.tencent.main.ActivityMain;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.*;
import com.tencent.msdk.db.LoginInfoManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import static android.app.Activity.*;
import static com.tencent.msdk.fb.FacebookHelper.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
	/**
	 * A result carrying this error extra counts as a failure with the message boom.
	 */
	private static final Intent ERROR = new Intent().putExtra(CallbackManager.EXTRA_ERROR, "boom");
	/**
	 * The pf and pf key values expected in Facebook login notifications and in the saved record.
	 */
	private static final String PF = "desktop_m_fb-2001-android-2001, pfkey, ";
	private ActivityMain a;
	private String p;

	@Before
	public void setUp() {
		Phone.prepare();
		a = Phone.start(new Intent(Intent.ACTION_MAIN));
		LoginInfoManager.getInstance().deleteAllLoginRecord();
		p = WeGame.getInstance().getPlatId() + ", ";
	}

	/**
	 * Idles the looper first so posted starts have happened, then asserts the request code of the
	 * next activity started for result and returns its intent.
	 */
	private Intent started(int code) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(code, r.requestCode);
		return r.intent;
	}

	private <T> T shown(int code) {
		return started(code).getParcelableExtra(ShareDialog.EXTRA_CONTENT);
	}

	/**
	 * Idling first lets posted notifications reach the engine, and the lines come back in the
	 * order they were received.
	 */
	private static List<String> notified() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<>();
		for (String l : Engine.received()) if (l.contains("Notify(")) lines.add(l);
		return lines;
	}

	private static LoginRet record() {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		return ret;
	}

	/**
	 * Installs a fake package com.facebook.<name> whose version name is the bare name.
	 */
	private void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.facebook." + name;
		info.versionName = name;
		shadowOf(a.getPackageManager()).installPackage(info);
	}

	@Test
	public void loginNotifiesTokensAndSavesRecord() {
		login();
		assertEquals(asList("public_profile", "user_friends"), started(LoginManager.REQUEST_CODE)
				.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
		// Declined permissions follow "permission:". The token appears twice, with types 6 and 7,
		// each carrying the expiry in seconds.
		a.onActivityResult(LoginManager.REQUEST_CODE, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "42")
				.putExtra(LoginManager.EXTRA_TOKEN, "tok").putExtra(LoginManager.EXTRA_DECLINED, new String[] {"user_friends"}));
		long e = AccessToken.getCurrentAccessToken().getExpires().getTime() / 1000;
		assertEquals(asList("onLoginNotify(0, 3, 42, 42, " + PF + "[6:tok:" + e + "|7:tok:" + e
				+ "], permission:user_friends|)"), notified());
		LoginRet ret = record();
		assertEquals("3 42 tok " + PF, ret.platform + " " + ret.open_id + " " + ret.getAccessToken() + " " + ret.pf + ", " + ret.pf_key + ", ");
		assertTrue(isLogin() && isTokenValidate());
		// logout returns true only while logged in, so a second call returns false.
		assertTrue(logout());
		assertFalse(logout() || isLogin());
	}

	@Test
	public void tokenAlreadyThereCancelAndError() {
		AccessToken token = new AccessToken("t2", "7", asList("public_profile"), asList(), new Date(0));
		AccessToken.setCurrentAccessToken(token);
		login();
		// With a current token, login starts no activity and notifies and saves at once, using
		// expiry 0 from Date(0).
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals("7", record().open_id);
		// Only the logins made while a token is current notify success right away. The others wait
		// for a result, here a cancel (8001) and an error (8002).
		logout();
		login();
		AccessToken.setCurrentAccessToken(token);
		login();
		logout();
		login();
		a.onActivityResult(LoginManager.REQUEST_CODE, RESULT_CANCELED, new Intent());
		login();
		a.onActivityResult(LoginManager.REQUEST_CODE, RESULT_OK, ERROR);
		String ok = "onLoginNotify(0, 3, 7, 7, " + PF + "[6:t2:0|7:t2:0], permission:)";
		assertEquals(asList(ok, ok, "onLoginNotify(8001, 3, null, null, null, null, [], canceled)",
				"onLoginNotify(8002, 3, null, null, null, null, [], exception:boom)"), notified());
	}

	@Test
	public void shareLinkShowsDialogAndNotifiesResult() {
		a = Phone.start(new Intent(Intent.ACTION_MAIN)); // a new activity, as after a rotation: the dialog shows from it
		shareLink("T", "C", "D", "http://x.example/a", "http://x.example/m.png");
		ShareLinkContent c = shown(ShareDialog.REQUEST_CODE);
		assertEquals("T D http://x.example/a", c.getContentTitle() + " " + c.getContentDescription() + " " + c.getContentUrl());
		a.onActivityResult(ShareDialog.REQUEST_CODE, RESULT_OK, new Intent());
		a.onActivityResult(ShareDialog.REQUEST_CODE, RESULT_CANCELED, new Intent());
		a.onActivityResult(ShareDialog.REQUEST_CODE, RESULT_OK, ERROR);
		// OK, cancel and error results map to 0, 8001 and -1.
		assertEquals(asList("onShareNotify(0, " + p + "success)", "onShareNotify(8001, " + p + "canceled)",
				"onShareNotify(-1, " + p + "fail)"), notified());
	}

	@Test
	public void sharePhotoFailsWithoutImageAndShowsPngFileOrBytes() throws Exception {
		install("katana");
		// Invalid image data then decodes to nothing, so the text file counts as having no image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(a.getCacheDir(), "t.txt"), png = new File(a.getCacheDir(), "p.png");
		Files.write(text.toPath(), "no image".getBytes());
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// An empty path and a non-image file each notify 8005 fail. A PNG path and the raw PNG
		// bytes both show the dialog with the 3-pixel-wide bitmap.
		sharePhoto("");
		sharePhoto(text.getPath());
		assertEquals(Collections.nCopies(2, "onShareNotify(8005, " + p + "fail)"), notified());
		sharePhoto(png.getPath());
		sharePhoto(Files.readAllBytes(png.toPath()));
		for (int i = 0; i < 2; i++) assertEquals(3, this.<SharePhotoContent>shown(ShareDialog.REQUEST_CODE).getPhotos().get(0).getBitmap().getWidth());
	}

	@Test
	public void requestFeedAndLikeShowTheirDialogs() {
		// Send and ask-for requests carry an action type and recipients, while an invite has
		// neither, giving "null null".
		sendToFriends("1,2", "T", "M", "o");
		GameRequestContent c = shown(GameRequestDialog.REQUEST_CODE);
		assertEquals("SEND 1,2 T M", c.getActionType() + " " + c.getTo() + " " + c.getTitle() + " " + c.getMessage());
		askForFriends("3", "T", "M", "o");
		c = shown(GameRequestDialog.REQUEST_CODE);
		assertEquals("ASKFOR 3", c.getActionType() + " " + c.getTo());
		inviteFriends("T2", "M2");
		c = shown(GameRequestDialog.REQUEST_CODE);
		assertEquals("null null T2 M2", c.getActionType() + " " + c.getTo() + " " + c.getTitle() + " " + c.getMessage());
		// An error from the request dialog notifies 8005 fail.
		a.onActivityResult(GameRequestDialog.REQUEST_CODE, RESULT_OK, ERROR);
		assertEquals(asList("onShareNotify(8005, " + p + "fail)"), notified());
		performLikeView();
		// The like view starts a plain activity for the page rather than one for result.
		Intent like = shadowOf(a).getNextStartedActivity();
		assertEquals(LikeView.ACTION + " https://www.facebook.com/TencentPoker PAGE", like.getAction() + " "
				+ like.getStringExtra(LikeView.EXTRA_OBJECT_ID) + " " + like.getSerializableExtra(LikeView.EXTRA_OBJECT_TYPE));
		sendFeed("T", "C", "D", "http://x.example/l", "http://x.example/p.png");
		// sendFeed shows the app invite dialog carrying the link and preview image URLs.
		AppInviteContent f = shown(AppInviteDialog.REQUEST_CODE);
		assertEquals("http://x.example/l http://x.example/p.png", f.getApplinkUrl() + " " + f.getPreviewImageUrl());
	}

	@Test
	public void installedAppsAnswerFromPackages() {
		// With nothing installed, both checks are false and the version is empty. Then wakizashi
		// counts as the app and orca as the messenger, and once katana is installed its version
		// wins. Null and activity arguments answer alike here.
		assertEquals("false false ", isFacebookAppInstalled(null) + " " + isFacebookMessengerInstalled(a) + " " + getFacebookAppVersion(null));
		install("wakizashi");
		install("orca");
		assertEquals("true true wakizashi", isFacebookAppInstalled(null) + " " + isFacebookMessengerInstalled(a) + " " + getFacebookAppVersion(a));
		install("katana");
		assertEquals("katana", getFacebookAppVersion(null));
	}
}
