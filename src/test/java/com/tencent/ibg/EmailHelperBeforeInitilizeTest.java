/*
 * Checks that feedback sent before any game activity has started opens nothing: the application
 * records no started activity, even after the main looper's queued work has run.
 */
package com.tencent.ibg;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailHelperBeforeInitilizeTest {

	@Test
	public void sendFeedbackBeforeInitilizeStartsNothing() {
		EmailHelper.SendFeedback("Poker", "Bug", "123");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
