/*
 * Stand-in for the feedback service (https://feedback.example/service/feedback) that
 * EmailHelper.HttpPostFeedback posts to, which cannot be had here: a loopback HTTPS server on
 * 127.0.0.1 that answers "ok" and records each posted form (its decoded fields) for a test.
 * Its certificate for feedback.example is in src/test/feedback.p12, which this JVM is made to trust
 * as a phone trusts the real service's. EmailHelper's URL has no port, so a run that points
 * feedback.example at this machine starts it on port 443; port 0 takes a free one.
 */
package com.tencent.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedbackServer {
	public static final String PATH = "/service/feedback";
	private static final String KEYSTORE = "src/test/feedback.p12", PASSWORD = "feedback";

	private final HttpsServer mServer;
	private final List<Map<String, String>> mForms = new ArrayList<Map<String, String>>();

	public FeedbackServer(int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		mServer.createContext(PATH, this::handle);
		mServer.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (String pair : body.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
			synchronized (this) {
				mForms.add(form);
				notifyAll();
			}
		}
		byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** A copy of the forms posted so far, in order. */
	public synchronized List<Map<String, String>> getForms() {
		return new ArrayList<Map<String, String>>(mForms);
	}

	/** Waits up to timeoutMillis until at least count forms were posted; answers the forms posted. */
	public synchronized List<Map<String, String>> awaitForms(int count, long timeoutMillis) throws InterruptedException {
		// counted in waits, not read off the clock: Robolectric's clock stands still in this package
		for (long left = timeoutMillis; mForms.size() < count && left > 0; left -= 10) {
			wait(10);
		}
		return getForms();
	}

	public void stop() {
		// lets an answer still being sent finish (at most 1 s)
		mServer.stop(1);
	}
}
