/*
 * Errors in the answer (status 400 and up) still reach onSuccess, along with the error body. Only
 * an IOException reaches onFailure, and it carries status 0. The what code passes through
 * unchanged so that one listener can tell its requests apart.
 */
package com.tencent.msdk.communicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request body on its own thread and gives the answer to the listener on that thread.
 */
public class HttpRequestManager {
    /**
     * Applies to connecting and to each read separately, so a slow answer can take longer than 15
     * s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private IHttpRequestListener mListener;

    public HttpRequestManager(IHttpRequestListener listener) {
        mListener = listener;
    }

    /**
     * Returns at once; each call starts another thread.
     */
    public void postTextAsyncLogin(final String url, final String body, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postText(url, body, what);
            }
        }).start();
    }

    private void postText(String url, String body, int what) {
        HttpURLConnection conn = null;
        String content;
        int statusCode;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            statusCode = conn.getResponseCode();
            // For status 400 and up, getInputStream would throw, so the error stream is read
            // instead; that stream can be null when the answer has no body.
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            content = in == null ? null : readAll(in);
        } catch (IOException e) {
            // An IOException while reading the body also ends here, even after a status has
            // arrived.
            mListener.onFailure(e.toString(), 0, what);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when the try block completed, so statusCode and content are both assigned
        // and the connection is already closed.
        mListener.onSuccess(content, statusCode, what);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        // The bytes are gathered first and decoded once, so a UTF-8 character split across two
        // reads still decodes correctly.
        return buf.toString("UTF-8");
    }
}
