/*
 * Tests guest login against a local MsdkServer. GuestHelper.login registers a guest on the server
 * and later logs in with the kept id and token, then notifies the engine of the result.
 * QucikIDUtil keeps those ids and tokens in files under SD_FOLD_PATH, and setUp clears them along
 * with the login records. Failures notify 4002 with the error text.
 */
package com.tencent.msdk.guest;

import android.content.Intent;

import com.tencent.host.*;
import com.tencent.msdk.api.*;
import com.tencent.msdk.db.LoginInfoManager;
import com.tencent.servers.MsdkServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.*;

import static com.tencent.msdk.guest.QucikIDUtil.*;
import static com.tencent.servers.MsdkServer.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GuestHelperTest {
	/**
	 * A guest id is G_ followed by 30 upper-case hex digits, and FAIL is the fixed start of every
	 * failed notify line.
	 */
	private static final String ID = "G_[0-9A-F]{30}", FAIL = "onLoginNotify(4002, 4, null, null, null, null, [], ";
	private final File dir = new File(SD_FOLD_PATH, "com.tencent.texasholdem");
	private MsdkServer server;

	@Before
	public void setUp() throws Exception {
		Phone.prepare();
		server = new MsdkServer("YOUR_WX_APP_KEY");
		MsdkServer.setMsdkUrl(Phone.start(new Intent(Intent.ACTION_MAIN)), server.getUrl());
		LoginInfoManager.getInstance().deleteQucikLoginFile();
		LoginInfoManager.getInstance().deleteAllLoginRecord();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<String> logins() {
		List<String> lines = new ArrayList<>();
		for (String l : Engine.received()) if (l.startsWith("onLoginNotify")) lines.add(l);
		return lines;
	}

	/**
	 * Counts the notify lines before calling, then polls up to about ten seconds for a new one,
	 * since login answers asynchronously, and returns it.
	 */
	private static String login() throws InterruptedException {
		int n = logins().size();
		GuestHelper.getInstance().login();
		for (int i = 0; i < 1000 && logins().size() == n; i++) Thread.sleep(10);
		return logins().get(n);
	}

	private static void loginSucceeds() throws InterruptedException {
		String line = login(), guest = getQuickUserId2();
		// Success gives code 0, platform 4, the guest id twice, the pf values, and the token as
		// type 8 with expiry 0.
		assertEquals("onLoginNotify(0, 4, " + guest + ", " + guest + ", desktop_m_qk-2001-android-2001, pfkey, [8:"
				+ getQuickUserId3() + ":0], login success(200))", line);
	}

	private static LoginRet record() {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		return ret;
	}

	@Test
	public void firstLoginRegistersDeviceAndKeepsFiles() throws Exception {
		new File(dir, FILE_NAME4).delete();
		// The device-derived id comes out the same on every call, while CreateQucikUserID gives a
		// new random one each time.
		String device = CreateQuickUserIDByDeviceInfo();
		assertTrue(device.matches(ID));
		assertEquals(device, CreateQuickUserIDByDeviceInfo());
		loginSucceeds();
		assertEquals(device, getQuickUserId());
		assertTrue(new File(dir, FILE_NAME5).isFile());
		assertEquals(getQuickUserId2(), record().open_id);
		String random = CreateQucikUserID();
		assertTrue(random.matches(ID));
		assertNotEquals(random, CreateQucikUserID());
	}

	@Test
	public void loginAgainUsesKeptGuestAndToken() throws Exception {
		login();
		String guest = getQuickUserId2(), token = getQuickUserId3();
		loginSucceeds();
		// A repeat login keeps the guest id but gets a new token.
		assertNotEquals(token, getQuickUserId3());
		LoginRet r = record();
		assertEquals("4 " + guest + " " + getQuickUserId3() + " desktop_m_qk-2001-android-2001 pfkey",
				r.platform + " " + r.open_id + " " + r.getAccessToken() + " " + r.pf + " " + r.pf_key);
		LoginInfoManager.getInstance().deleteAllLoginRecord();
		loginSucceeds();
		SaveQucikUserFile1("G_0");
		loginSucceeds();
		// Across the four logins in this test, the server saw two register and two login requests.
		assertEquals("2 2", server.getRequests(PATH_GUEST_REGISTER).size() + " " + server.getRequests(PATH_GUEST_LOGIN).size());
	}

	@Test
	public void failuresNotify4002AndRefusalDropsGuest() throws Exception {
		login();
		String offset = getQuickUserId4();
		// Answer 3 to the login request makes the reply unparseable. That failure changes the
		// getQuickUserId4 value, empties the kept ids and token, and removes the record.
		server.answerNext(PATH_GUEST_LOGIN, 3);
		assertTrue(login().startsWith(FAIL + "parse json error"));
		assertNotEquals(offset, getQuickUserId4());
		assertEquals("", getQuickUserId() + getQuickUserId2() + getQuickUserId3());
		assertNull(record().open_id);
		// An HTTP 500 on register reports its status code, and with the server stopped the
		// connection exception is reported.
		server.answerNextHttp(PATH_GUEST_REGISTER, 500);
		assertEquals(FAIL + "http error, statusCode(500))", login());
		server.stop();
		assertTrue(login().startsWith(FAIL + "java.net.ConnectException"));
	}
}
