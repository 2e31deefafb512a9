/*
 * Drives the WT login flow under Robolectric. Requests go into the activity's JNIInterface through
 * ufoRequestAction, the manager's WtloginHelper answers for accounts the test registers, and
 * results are read back as the lines Engine received. After each login the test checks
 * WtloginManager's static ticket fields. It opens the encrypted auth data with a local block
 * decryptor to check its byte layout. Answers are posted to the main looper, so each request is
 * followed by idling it.
 */
package com.tencent.wtlogin;

import android.content.Intent;
import android.os.Looper;

import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.jni.JNIInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;

import static com.tencent.wtlogin.WtloginManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WtloginTest {
	/**
	 * The MD5 digest of a known text is the form that registerAccount takes directly and that
	 * ufoRequestAction takes as unsigned ints via ints().
	 */
	private static final byte[] PWD = md5("secret");
	private static final int APPID = 117440769;
	private JNIInterface jni;

	@Before
	public void start() {
		Phone.prepare();
		jni = Phone.start(new Intent(Intent.ACTION_MAIN)).getJNIInterface();
		// Startup work is posted to the main looper, and idling runs it before any test sends
		// requests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginWithPasswordKeepsTheTicketsAndTellsTheEngine() {
		WtloginHelper.registerAccount(10001, PWD, "Ann");
		// Model 4 logs in with a password. Its args are the account and a flag, and "true" forces
		// the password to be checked.
		request(4, ints(PWD), "10001", "true");
		assertEquals(tokenLine(10001), last());
		assertEquals(10001, myAccount._uin);
		// A8 must have four bytes and CRT_TIME two, the sizes a8Info packs into its 24 bytes.
		assertEquals(4, A8.length);
		assertEquals(2, CRT_TIME.length);
		assertTrue(loginSuccessTimeStamp > 0);
		// init clears the tickets, so the login by mail address must fill them again and map the
		// address to uin 10010.
		WtloginManager.init();
		WtloginHelper.registerAccount("ann@mail.example", 10010, PWD, "Ann");
		request(4, ints(PWD), "ann@mail.example", "true");
		assertEquals(tokenLine(10010), last());
		assertTrue(loginSuccessTimeStamp > 0);
	}

	@Test
	public void falseUsesThePasswordUntilATicketIsStoredAndEmptyIntsAreZeros() {
		WtloginHelper.registerAccount(10002, PWD, "Bo");
		// With "false" a stored ticket would be used, but none exists yet, so the wrong password
		// is checked and fails.
		request(4, ints(md5("wrong")), "10002", "false");
		assertEquals("ufoOnLoginFailed(10002, 1, Wrong password.)", last());
		request(4, ints(PWD), "10002", "false");
		assertEquals(tokenLine(10002), last());
		// A ticket is now stored, so "false" ignores the wrong password and succeeds, while "true"
		// below checks the password again.
		request(4, ints(md5("wrong")), "10002", "false");
		assertEquals(tokenLine(10002), last());
		request(4, ints(md5("wrong")), "10002", "true");
		assertEquals("ufoOnLoginFailed(10002, 1, Wrong password.)", last());
		WtloginHelper.registerAccount(10003, new byte[16], "Cy");
		// An empty int array must count as sixteen zero bytes, matching the account registered
		// with new byte[16].
		request(4, new int[0], "10003", "true");
		assertEquals(tokenLine(10003), last());
	}

	@Test
	public void wrongPasswordFailsWithTheServiceTextOrTheCodeText() throws Exception {
		WtloginHelper.registerAccount(10004, PWD, "Di");
		request(4, ints(md5("wrong")), "10004", "true");
		assertEquals("ufoOnLoginFailed(10004, 1, Wrong password.)", last());
		WTLoginInterface face = new WTLoginInterface();
		// Each row holds a code, a service text and the expected engine text. A null or empty
		// service text falls back to a text chosen by the code: codes 18 and 1 share one text, and
		// 999 gets a general one.
		Object[][] texts = {{18, null, "帐号或密码错误"}, {1, null, "帐号或密码错误"}, {229, "", "登录失败,请重试!"},
				{999, null, "登录失败,请稍后再试!"}};
		for (Object[] t : texts) {
			ShadowLog.clear();
			face.onLoginFailed("10004", (Integer) t[0], (String) t[1]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("ufoOnLoginFailed(10004, " + t[0] + ", " + t[2] + ")", last());
		}
		ShadowLog.clear();
		// Result -1000, sent straight to the helper's listener, must be reported with its own
		// text.
		listener().OnGetStWithPasswd("10004", APPID, 0, 0, "", null, -1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ufoOnLoginFailed(10004, -1000, 是不是网络不通啊？)", last());
	}

	@Test
	public void pictureCodeCompletesTheLogin() {
		WtloginHelper.registerAccount(10005, PWD, "Ed");
		// The switch is static in WtloginHelper, so the finally block must turn it off, or later
		// tests would also be asked for codes.
		WtloginHelper.demandPictureCode(true);
		try {
			request(4, ints(PWD), "10005", "true");
			picture("10005");
			// Model 5 submits a code, and a wrong one brings a new picture. Model 6 asks for
			// another picture without submitting anything.
			request(5, null, "10005", "ZZZZ");
			picture("10005");
			request(6, null, "10005");
			String code = picture("10005");
			// The picture's bytes are its code, and the lowercased form must still be accepted.
			request(5, null, "10005", code.toLowerCase());
			assertEquals(tokenLine(10005), last());
		} finally {
			WtloginHelper.demandPictureCode(false);
		}
	}

	@Test
	public void cancelDropsThePendingAnswer() {
		WtloginHelper.registerAccount(10006, PWD, "Fa");
		// This call does not idle, so the login answer is still queued on the main looper when
		// model 7 cancels it. The cancel must drop that answer, leaving no engine line and no
		// stored login.
		jni.ufoRequestAction(4, new String[]{"10006", "true"}, ints(PWD));
		request(7, null, "10006");
		assertNull(last());
		assertTrue(jni.isWtNeedLoginWithPwd("10006"));
		request(4, ints(PWD), "10006", "true");
		assertEquals(tokenLine(10006), last());
	}

	@Test
	public void passwordIsNeededUntilALoginIsStored() {
		// An empty account has no stored login, so a password is needed.
		assertTrue(jni.isWtNeedLoginWithPwd(""));
		WtloginHelper.registerAccount(10007, PWD, "Gil");
		assertTrue(jni.isWtNeedLoginWithPwd("10007"));
		request(4, ints(PWD), "10007", "true");
		assertFalse(jni.isWtNeedLoginWithPwd("10007"));
		WtloginManager.getInstance().rmUserInfo("10007");
		assertTrue(jni.isWtNeedLoginWithPwd("10007"));
	}

	@Test
	public void authDataDecryptsWithTheSessionKey() throws Exception {
		WtloginHelper.registerAccount(10008, PWD, "\u5f20\u4e09");
		request(4, ints(PWD), "10008", "true");
		assertEquals(tokenLine(10008), last());
		// The timestamp is read big-endian from bytes 2 to 5 of MQQGAME_ST; for example, 0, 0, 0,
		// 0xFF there gives 255, as in the next test.
		int ts = ByteBuffer.wrap(MQQGAME_ST, 2, 4).getInt();
		// With zero arguments, the cached encryptA8AuthData instance itself must come back.
		assertSame(encryptA8AuthData, getEncryptA8AuthData(0, 0));
		assertArrayEquals(a8Info(10008, ts, 0, 0), decrypt(MQQGAME_GTKEY_ST, getEncryptA8AuthData(0, 0)));
		assertArrayEquals(a8Info(10008, ts, 7, 9), decrypt(MQQGAME_GTKEY_ST, getEncryptA8AuthData(7, 9)));
		byte[] nick = "\u5f20\u4e09".getBytes("GBK");
		// D3 layout: uin, 14 zero bytes, one length byte, the GBK nickname, then the timestamp, so
		// 23 bytes plus the nickname.
		byte[] d3 = ByteBuffer.allocate(23 + nick.length).putInt(10008).put(new byte[14]).put((byte) nick.length)
				.put(nick).putInt(ts).array();
		assertArrayEquals(d3, decrypt(MQQGAME_GTKEY_ST, encryptD3AuthData));
	}

	@Test
	public void ticketsFollowTheA8LayoutAndInitClearsThem() throws Exception {
		WtloginHelper.registerAccount(10009, PWD, "Hal");
		request(4, ints(PWD), "10009", "true");
		WUserSigInfo sig = new WUserSigInfo();
		sig._userSt_Key = new byte[16];
		sig._userStSig = new byte[]{9, 9, 0, 0, 0, (byte) 0xFF};
		sig._userA8 = new byte[]{1, 2, 3, 4, 5, 6};
		// A hand-built ticket fed to the listener. A8 takes the first four bytes of _userA8, and
		// CRT_TIME takes the last two reversed: {1..6} gives {1,2,3,4} and {6,5}, which
		// getCrt_time reads as 0x0506.
		listener().OnGetStWithPasswd("10009", APPID, 0, 0, "", sig, 0);
		assertArrayEquals(new byte[]{1, 2, 3, 4}, A8);
		assertArrayEquals(new byte[]{6, 5}, CRT_TIME);
		assertEquals(0x0506, getCrt_time());
		// The timestamp is 255, taken from bytes 2 to 5 of _userStSig, and the auth data is now
		// keyed with sig._userSt_Key.
		assertArrayEquals(a8Info(10009, 255, 7, 9), decrypt(sig._userSt_Key, getEncryptA8AuthData(7, 9)));
		WtloginManager.getInstance().printD3A8Info();
		// printD3A8Info logs both tickets in hex, and reduce keeps only the last entry under the
		// tag.
		assertEquals("A8(16)=01020304,crt_time(16)=0605", ShadowLog.getLogsForTag("WtloginManager")
				.stream().reduce((a, b) -> b).get().msg);
		// After init, every listed field must be null and the timestamp zero.
		WtloginManager.init();
		for (Object o : new Object[]{myAccount, PCQQGAME_GTKEY_ST, PCQQGAME_ST, MQQGAME_GTKEY_ST, MQQGAME_ST, A8,
				CRT_TIME, Sid, Skey, encryptA8AuthData, encryptD3AuthData, getEncryptA8AuthData(0, 0)}) {
			assertNull(o);
		}
		assertEquals(0, loginSuccessTimeStamp);
		// The test expects an 11-digit string to count as a telecoms operator uin and a 10-digit
		// number not to.
		assertTrue(ifTelecomsOperatorUin("12345678901"));
		assertFalse(ifTelecomsOperatorUin(1234567890L));
	}

	/**
	 * Clears ShadowLog first; the tests rely on this to empty Engine.received, as the null in the
	 * cancel test shows. It then idles so posted answers reach the engine before last() reads
	 * them.
	 */
	private void request(int model, int[] pwd, String... args) {
		ShadowLog.clear();
		jni.ufoRequestAction(model, args, pwd);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the most recent engine line, or null when none arrived since the last clear.
	 */
	private static String last() {
		List<String> lines = Engine.received();
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	/**
	 * A fresh helper reads the picture stored for uin. The engine must have been sent that picture
	 * with an empty trailing field, and its bytes, read as text, are the code.
	 */
	private static String picture(String uin) {
		byte[] image = new WtloginHelper(null).GetPictureData(uin);
		assertEquals("ufoOnLoginRecvVerifyCode(" + uin + ", " + Arrays.toString(image) + ", )", last());
		return new String(image);
	}

	/**
	 * Builds the expected success line from the current static tickets, so it must be called after
	 * the login it checks. The second field is always an empty array.
	 */
	private static String tokenLine(long uin) {
		return "ufoOnChangeTokenSucc(" + uin + ", [], " + Arrays.toString(MQQGAME_ST) + ", " + Arrays.toString(A8) + ", "
				+ Arrays.toString(encryptA8AuthData) + ", " + Arrays.toString(encryptD3AuthData) + ", " + Sid + ", " + Skey + ")";
	}

	/**
	 * Reaches the listener held by the manager's private helper, so answers can be sent directly
	 * without a request.
	 */
	private static WtloginListener listener() throws Exception {
		Field helper = WtloginManager.class.getDeclaredField("helper");
		Field listener = WtloginHelper.class.getDeclaredField("mListener");
		helper.setAccessible(true);
		listener.setAccessible(true);
		return (WtloginListener) listener.get(helper.get(WtloginManager.instance));
	}

	/**
	 * Packs 24 big-endian bytes: uin, the short 6, four A8 bytes, two CRT_TIME bytes, the
	 * timestamp, then the game and app values. For example, A8 {1,2,3,4} lands at offsets 6 to 9.
	 */
	private static byte[] a8Info(int uin, int ts, int game, int app) {
		return ByteBuffer.allocate(24).putInt(uin).putShort((short) 6).put(A8).put(CRT_TIME).putInt(ts).putInt(game)
				.putInt(app).array();
	}

	/**
	 * Reverses a 16-round cipher over 8-byte big-endian blocks, with the 16-byte key read as four
	 * ints. Each ciphertext block is XORed with the previous deciphered block before deciphering,
	 * and the result is XORed with the previous ciphertext; both start at zero. The data length
	 * must be a multiple of 8, or getLong throws.
	 */
	private static byte[] decrypt(byte[] key, byte[] data) {
		int[] k = new int[4];
		ByteBuffer.wrap(key).asIntBuffer().get(k);
		ByteBuffer in = ByteBuffer.wrap(data), out = ByteBuffer.allocate(data.length);
		long block = 0, crypt = 0;
		while (in.hasRemaining()) {
			long c = in.getLong(), x = c ^ block;
			// The round sum starts at sixteen steps and drops one step per round. Int arithmetic
			// wraps, and the rounds depend on that.
			int v0 = (int) (x >>> 32), v1 = (int) x, sum = 0x9E3779B9 * 16;
			for (int i = 0; i < 16; i++, sum -= 0x9E3779B9) {
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
			}
			block = ((long) v0 << 32) | (v1 & 0xffffffffL);
			out.putLong(block ^ crypt);
			crypt = c;
		}
		byte[] plain = out.array();
		// The plaintext must end in seven zero bytes. The low three bits of the first byte count
		// the front padding, and 3 more bytes are cut with it; for example, 5 cuts 8.
		assertArrayEquals(new byte[7], Arrays.copyOfRange(plain, plain.length - 7, plain.length));
		return Arrays.copyOfRange(plain, 3 + (plain[0] & 7), plain.length - 7);
	}

	/**
	 * Bytes become unsigned ints; for example, -1 becomes 255.
	 */
	private static int[] ints(byte[] bytes) {
		int[] ints = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) ints[i] = bytes[i] & 0xff;
		return ints;
	}

	private static byte[] md5(String text) {
		try {
			// A missing MD5 provider fails the test as an AssertionError instead of a checked
			// exception.
			return MessageDigest.getInstance("MD5").digest(text.getBytes());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
