/*
 * Stand-in for the MSDK server (Tencent's game login/config backend), which cannot be had here:
 * a loopback HTTP server (127.0.0.1, ephemeral port) that answers what the app posts to it.
 *   /auth/guest_register/  {"reqid": TEA hex of the device id's hash}: registers the device and
 *                          answers {"ret":0,"guestid":..,"accessToken":..} (a device registered
 *                          before keeps its guest id and gets a fresh token).
 *   /auth/guest_login/     {"reqid","guestid","accessToken"}: checks that the guest id is known,
 *                          the token is the one last issued and the device is the one registered;
 *                          answers {"ret":0,"guestid":..,"accessToken": a fresh token}, else
 *                          {"ret":n,"msg":..} (1 bad request, 2 unknown guest, 3 wrong token,
 *                          4 other device).
 *   /foreign/netinfo       answers {"ret":0,"is_foreign":0|1} (setForeign).
 *   /log/report            {"logs":[..]}: keeps the lines, answers {"ret":0}.
 * The reqid is opened with the app key the server is made with (the app's wxAppKey), as TEA in
 * Tencent's padded chained mode. Every request is recorded (path, query, body); a test may set the
 * next answer of a path (answerNext: a ret code; answerNextHttp: an HTTP status).
 */
package com.tencent.servers;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

public class MsdkServer {
	public static final String PATH_GUEST_REGISTER = "/auth/guest_register/";
	public static final String PATH_GUEST_LOGIN = "/auth/guest_login/";
	public static final String PATH_FOREIGN_NET = "/foreign/netinfo";
	public static final String PATH_LOG_REPORT = "/log/report";

	/** One request the server received. */
	public static class Request {
		public final String path;
		public final String query;
		public final String body;

		Request(String path, String query, String body) {
			this.path = path;
			this.query = query;
			this.body = body;
		}

		@Override
		public String toString() {
			return path + "?" + query + " " + body;
		}
	}

	private static class Guest {
		final String deviceKey;
		String token;

		Guest(String deviceKey) {
			this.deviceKey = deviceKey;
		}
	}

	private final byte[] key = new byte[16];
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final List<Request> requests = new ArrayList<>();
	private final List<String> reportedLogs = new ArrayList<>();
	private final Map<String, String> guestOfDevice = new HashMap<>();
	private final Map<String, Guest> guests = new HashMap<>();
	private final Map<String, Integer> nextRet = new HashMap<>();
	private final Map<String, Integer> nextStatus = new HashMap<>();
	private boolean foreign;

	/** appKey: the key the app encrypts its reqid with (its wxAppKey), cut/padded to 16 bytes. */
	public MsdkServer(String appKey) throws IOException {
		byte[] k = appKey.getBytes();
		System.arraycopy(k, 0, key, 0, Math.min(16, k.length));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points the app's MSDK_URL setting (application meta-data) at url. Call inside Robolectric. */
	public static void setMsdkUrl(Context context, String url) {
		Shadows.shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString("MSDK_URL", url);
	}

	public synchronized List<Request> getRequests() {
		return new ArrayList<>(requests);
	}

	public synchronized List<Request> getRequests(String path) {
		List<Request> list = new ArrayList<>();
		for (Request r : requests) {
			if (r.path.equals(path)) list.add(r);
		}
		return list;
	}

	/** The log lines received by /log/report, in order. */
	public synchronized List<String> getReportedLogs() {
		return new ArrayList<>(reportedLogs);
	}

	/** The next request to path is answered 200 {"ret":ret,"msg":"set by test"}, nothing done. */
	public synchronized void answerNext(String path, int ret) {
		nextRet.put(path, ret);
	}

	/** The next request to path is answered with this HTTP status, nothing done. */
	public synchronized void answerNextHttp(String path, int status) {
		nextStatus.put(path, status);
	}

	/** Whether /foreign/netinfo reports the device's network as foreign. */
	public synchronized void setForeign(boolean foreign) {
		this.foreign = foreign;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		requests.add(new Request(path, ex.getRequestURI().getRawQuery(), body));

		int status = 200;
		String answer;
		if (nextStatus.containsKey(path)) {
			status = nextStatus.remove(path);
			answer = "{\"msg\":\"http " + status + " set by test\"}";
		} else if (nextRet.containsKey(path)) {
			answer = error(nextRet.remove(path), "set by test");
		} else {
			try {
				answer = answer(path, new JSONObject(body));
			} catch (JSONException e) {
				answer = error(1, "bad request: " + e.getMessage());
			}
			if (answer == null) {
				status = 404;
				answer = "{\"msg\":\"no such path\"}";
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String answer(String path, JSONObject req) throws JSONException {
		switch (path) {
		case PATH_GUEST_REGISTER: {
			String device = deviceKey(req);
			if (device == null) return error(1, "bad reqid");
			String guestId = guestOfDevice.get(device);
			if (guestId == null) {
				guestId = "G_" + randomHex(16);
				guestOfDevice.put(device, guestId);
				guests.put(guestId, new Guest(device));
			}
			return guestAnswer(guestId);
		}
		case PATH_GUEST_LOGIN: {
			String device = deviceKey(req);
			if (device == null) return error(1, "bad reqid");
			Guest g = guests.get(req.optString("guestid"));
			if (g == null) return error(2, "unknown guest");
			if (!g.token.equals(req.optString("accessToken"))) return error(3, "wrong token");
			if (!g.deviceKey.equals(device)) return error(4, "other device");
			return guestAnswer(req.getString("guestid"));
		}
		case PATH_FOREIGN_NET:
			return new JSONObject().put("ret", 0).put("is_foreign", foreign ? 1 : 0).toString();
		case PATH_LOG_REPORT: {
			JSONArray logs = req.getJSONArray("logs");
			for (int i = 0; i < logs.length(); i++) reportedLogs.add(logs.getString(i));
			return new JSONObject().put("ret", 0).toString();
		}
		default:
			return null;
		}
	}

	/** Issues a fresh token to the guest. */
	private String guestAnswer(String guestId) throws JSONException {
		Guest g = guests.get(guestId);
		g.token = randomHex(32);
		return new JSONObject().put("ret", 0).put("guestid", guestId).put("accessToken", g.token)
				.toString();
	}

	private static String error(int ret, String msg) {
		try {
			return new JSONObject().put("ret", ret).put("msg", msg).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's key (the text the app encrypted in reqid), null when reqid does not open. */
	private String deviceKey(JSONObject req) {
		String hex = req.optString("reqid");
		if (hex.isEmpty() || hex.length() % 16 != 0) return null;
		byte[] data = new byte[hex.length() / 2];
		try {
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		byte[] plain = teaDecrypt(data);
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}

	/*
	 * Tencent's TEA mode: the plain text is (1 byte: random high bits | pad count n) + n random
	 * bytes + 2 random bytes + data + 7 zero bytes, a multiple of 8; each 8-byte block x_i (plain
	 * block xor previous cipher block) is sent as TEA(x_i) xor x_(i-1). TEA: 16 rounds, 128-bit key,
	 * big-endian words.
	 */
	private byte[] teaDecrypt(byte[] in) {
		if (in.length < 16 || in.length % 8 != 0) return null;
		byte[] out = new byte[in.length];
		byte[] prevX = new byte[8];
		byte[] prevC = new byte[8];
		byte[] block = new byte[8];
		for (int off = 0; off < in.length; off += 8) {
			for (int i = 0; i < 8; i++) block[i] = (byte) (in[off + i] ^ prevX[i]);
			byte[] x = teaDecryptBlock(block);
			for (int i = 0; i < 8; i++) out[off + i] = (byte) (x[i] ^ prevC[i]);
			prevX = x;
			System.arraycopy(in, off, prevC, 0, 8);
		}
		int pad = out[0] & 7;
		int start = 1 + pad + 2;
		int end = out.length - 7;
		if (end < start) return null;
		for (int i = end; i < out.length; i++) {
			if (out[i] != 0) return null;
		}
		byte[] data = new byte[end - start];
		System.arraycopy(out, start, data, 0, data.length);
		return data;
	}

	private byte[] teaDecryptBlock(byte[] b) {
		int y = word(b, 0), z = word(b, 4);
		int k0 = word(key, 0), k1 = word(key, 4), k2 = word(key, 8), k3 = word(key, 12);
		int delta = 0x9E3779B9;
		int sum = delta * 16;
		for (int i = 0; i < 16; i++) {
			z -= ((y << 4) + k2) ^ (y + sum) ^ ((y >>> 5) + k3);
			y -= ((z << 4) + k0) ^ (z + sum) ^ ((z >>> 5) + k1);
			sum -= delta;
		}
		byte[] out = new byte[8];
		for (int i = 0; i < 4; i++) {
			out[i] = (byte) (y >>> (24 - 8 * i));
			out[4 + i] = (byte) (z >>> (24 - 8 * i));
		}
		return out;
	}

	private static int word(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
				| (b[off + 3] & 0xff);
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) buf.write(b, 0, n);
		return buf.toByteArray();
	}
}
