/*
 * Checks that each MTAHelper tracker call reaches StatService once and in call order, with the
 * application context rather than the activity. The recording StatService logs each call under
 * StatService.TAG, and the test reads those lines back.
 */
package com.tencent.ibg;

import android.content.Intent;

import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MTAHelperTest {

	@Test
	public void trackCallsReachStatServiceWithTheApplicationContext() {
		Phone.prepare();
		ActivityMain a = Phone.start(new Intent(Intent.ACTION_MAIN));
		Properties p = new Properties();
		p.put("k", "v");
		String[] v = { "x", "y" };
		// Cleared after the start, so that calls made while the game starts are not counted.
		ShadowLog.clear();
		MTAHelper.trackCustomKVEvent("buy", "item", "7");
		MTAHelper.trackBeginPage("pg");
		MTAHelper.trackEndPage("pg");
		MTAHelper.trackCustomEvent("e1", "1");
		MTAHelper.trackCustomEvent("e2", v);
		MTAHelper.trackCustomKVEvent("e3", p);
		MTAHelper.trackCustomKVTimeIntervalEvent(5, "e4", p);
		MTAHelper.trackCustomBeginEvent("e5", "2");
		MTAHelper.trackCustomBeginEvent("e6", v);
		MTAHelper.trackCustomEndEvent("e7", v);
		MTAHelper.trackCustomBeginKVEvent("e8", p);
		MTAHelper.trackCustomEndKVEvent("e9", p);
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatService.TAG)) {
			calls.add(item.msg);
		}
		// @ stands for the application context's class name. A single value arrives as a
		// one-element array, as [1] shows, and the item and value pair becomes the map {item=7}.
		// The interval 5 comes before the event name.
		assertEquals(("[trackCustomKVEvent(@, buy, {item=7}), trackBeginPage(@, pg), trackEndPage(@, pg),"
				+ " trackCustomEvent(@, e1, [1]), trackCustomEvent(@, e2, [x, y]), trackCustomKVEvent(@, e3, {k=v}),"
				+ " trackCustomKVTimeIntervalEvent(@, 5, e4, {k=v}), trackCustomBeginEvent(@, e5, [2]),"
				+ " trackCustomBeginEvent(@, e6, [x, y]), trackCustomEndEvent(@, e7, [x, y]),"
				+ " trackCustomBeginKVEvent(@, e8, {k=v}), trackCustomEndKVEvent(@, e9, {k=v})]")
				.replace("@", a.getApplicationContext().getClass().getName()), calls.toString());
	}
}
