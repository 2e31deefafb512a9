/*
 * Runs EmailHelper's two feedback paths against a started game. One must open a mail chooser with
 * a filled subject and body; the other must post a form that FeedbackServer receives. Both tests
 * start the activity through Phone, and the version both expect is 1.0.0.
 */
package com.tencent.ibg;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.tencent.host.HttpClientRunner;
import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;
import com.tencent.servers.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts FeedbackServer's certificate
public class EmailHelperTest {

	@Test
	public void sendFeedbackStartsAMailChooser() {
		Phone.prepare();
		ActivityMain a = Phone.start(new Intent(Intent.ACTION_MAIN));
		EmailHelper.SendFeedback("Poker", "Bug", "123");
		// Drains the main looper so any work SendFeedback posted to the main thread has run before
		// the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertEquals("[Poker] Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The (?s) flag lets .* cross line breaks, so the five lines from Time to Category must
		// appear together, in this order, anywhere in the body. Time needs a date and a time plus
		// a signed four-digit zone offset in brackets.
		assertTrue(text, text.matches("(?s).*\nTime: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\([+-]\\d{4}\\)\nGame: Poker\nVersion: 1.0.0\nPlayerID: 123\nCategory: Bug\n.*"));
		assertTrue(text, text.contains("\nDevice Type: " + Build.MODEL + "\nOS Version: " + Build.VERSION.RELEASE + "\n"));
	}

	@Test
	public void httpPostFeedbackPostsTheFormToTheFeedbackService() throws Exception {
		// Opened on port 443 before the game starts, and stopped in the finally block so the port
		// is free again even when an assertion fails.
		FeedbackServer server = new FeedbackServer(443);
		try {
			Phone.prepare();
			Phone.start(new Intent(Intent.ACTION_MAIN));
			// The question mixes a non-ASCII letter and an ampersand, and the expected form shows
			// that both arrive unchanged.
			EmailHelper.HttpPostFeedback("Poker", "why? \u00fc&", "123");
			// awaitForms waits up to 20000 ms for one form; the expected text lists every field
			// the helper sends, including device model and OS release.
			assertEquals("[{gameID=Poker, openID=123, version=1.0.0, platform=Android, type=" + Build.MODEL
					+ ", os=" + Build.VERSION.RELEASE + ", question=why? \u00fc&}]", server.awaitForms(1, 20000).toString());
		} finally {
			server.stop();
		}
	}
}
