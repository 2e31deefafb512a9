/*
 * Gathers game, category or question, player ID, app version, device name and OS version, and
 * passes them either to an email app through a chooser or to a web form posted on a background
 * thread. Initilize keeps the context and a main-thread Handler in static fields that both send
 * paths read. SendFeedback posts its work through that Handler, while HttpPostFeedback starts its
 * own thread and checks no setup state. Neither path returns a result to the caller.
 */
package com.tencent.ibg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.msdk.tools.WeGameTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static helper for user feedback: one path opens a chooser for an email app, the other posts a
 * form over HTTPS. Initilize must run before SendFeedback, or SendFeedback does nothing.
 */
public class EmailHelper {
    /**
     * Only its non-null state is read, and SendFeedback treats it as the sign that Initilize has
     * run.
     */
    private static EmailHelper sInstance = null;
    private static Context sContext;
    private static Handler sHandler;

    /**
     * Each repeat call replaces the stored context and Handler, but the instance is created only
     * once.
     */
    public static void Initilize(Context context) {
        sContext = context;
        if (sInstance == null) {
            sInstance = new EmailHelper();
        }
        // The Handler is bound to the main looper, so posted work runs on the UI thread whatever
        // thread calls SendFeedback.
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void SendFeedback(final String game, final String category, final String userID) {
        // If Initilize has not run, the call returns silently and no email is started.
        if (sInstance != null) {
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    Uri uri = Uri.parse("mailto:support@mail.example");
                    String subject = "[" + game + "] " + category;

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    // The leading blank lines leave room for the user's message above the marker
                    // block, which carries the diagnostic fields.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n\n" +
                        "--------DO NOT DELETE!--------\n"+
                        "Time: "+ getTimeInfo() + "\n" +
                        "Game: "+ game + "\n" +
                        "Version: "+ WeGameTools.getVersionName(sContext) + "\n" +
                        "PlayerID: " + userID + "\n" +
                        "Category: " +  category + "\n" +
                        "Language: EN\n" +
                        "Platform: Android\n" +
                        "Device Type: " + DeviceInfo.getDeviceName() + "\n"+
                        "OS Version: " + DeviceInfo.getVersion() + "\n" +
                        "------------------------------");
                    // The chooser lets the user pick among apps that handle the mailto scheme,
                    // rather than opening a default one.
                    sContext.startActivity(Intent.createChooser(emailIntent, "Please choose an application to send feedback!"));
                }
            });
        }

    }

    public static String getTimeInfo() {
        Calendar c =Calendar.getInstance();
        // Locale.ENGLISH keeps the formatting independent of the device locale, and the Z pattern
        // appends the zone offset in parentheses, such as (+0100).
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss '('Z')'", Locale.ENGLISH);
        return sdf.format(c.getTime());
    }
    public static void HttpPostFeedback(final String game, final String question, final String userID) {
        // Network work runs on its own thread because Android rejects network calls on the main
        // thread, and the caller returns at once.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost post = new HttpPost("https://feedback.example/service/feedback");
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                params.add(new BasicNameValuePair("gameID",game));
                params.add(new BasicNameValuePair("openID",userID));
                // This reads sContext, which only Initilize sets, even though this method never
                // checks that setup has run.
                params.add(new BasicNameValuePair("version",WeGameTools.getVersionName(sContext)));
                params.add(new BasicNameValuePair("platform","Android"));

                params.add(new BasicNameValuePair("type", DeviceInfo.getDeviceName()));

                params.add(new BasicNameValuePair("os", DeviceInfo.getVersion()));
                params.add(new BasicNameValuePair("question",question));

                HttpClient httpclient = new DefaultHttpClient();
                try {
                    // Fields are form-encoded as UTF-8 so that non-ASCII text in the question
                    // survives.
                    post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                    post.setHeader("Connection", "close");
                    post.setHeader("Cache-Control", "no-cache");
                    // Turning off expect-continue sends the body straight away instead of waiting
                    // for an interim 100 response.
                    post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                    HttpResponse response = httpclient.execute(post);
                    InputStream instream = response.getEntity().getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    String line = null;
                    // The response body is only logged line by line, and nothing is parsed or
                    // returned.
                    while ((line = reader.readLine()) != null) {
                        Log.d("EmailHelper", "HttpPostFeedback:" + line);
                    }
                    Log.d("EmailHelper", "status code:" + response.getStatusLine()
                        .getStatusCode());
                } catch (Exception e) {
                    // Any failure, whether from encoding, the network or I/O, ends here and is
                    // only printed, so the caller is never told.
                    e.printStackTrace();
                } finally {
                    // closes the connection and the response stream with it
                    httpclient.getConnectionManager().shutdown();
                }
            }
        });
        t.start();
    }
}
