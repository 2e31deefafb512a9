/*
 * Tests SwitcherManager's cloud switches against a local MsdkServer. The server URL is stored
 * before the activity starts, so requests made at start-up reach it. updateSwitchData stores the
 * JSON in the msdk_config preferences and sets the push and local-log flags. Turning push on while
 * XG is registered cancels that registration, and the resulting log line is reported to the
 * server. Malformed JSON leaves the flags unchanged.
 */
package com.tencent.msdk.control;

import android.content.Intent;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;
import com.tencent.servers.MsdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SwitcherManagerTest {
	private static final String ON = "{\"WGPushMSDK\":1,\"WGLocalLogReport\":1}";
	private MsdkServer server;
	private final SwitcherManager switcher = SwitcherManager.getInstance();

	private ActivityMain start(boolean foreign) throws Exception {
		Phone.prepare();
		server = new MsdkServer("YOUR_WX_APP_KEY");
		server.setForeign(foreign);
		MsdkServer.setMsdkUrl(RuntimeEnvironment.getApplication(), server.getUrl());
		return Phone.start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Relies on each test having called start, since that sets server.
	 */
	@After
	public void tearDown() {
		server.stop();
	}

	private String flags() {
		return switcher.isUseMsdkPush() + " " + switcher.isUseLocalLogReport();
	}

	@Test
	public void updateStoresSwitchesCancelsXgPushAndReportsLog() throws Exception {
		ActivityMain a = start(false);
		assertEquals("false false", flags());
		// Registers with XG so that the switch change has a registration to cancel.
		a.getJNIInterface().ufoXinGeRegister(1, 2, "u");
		switcher.updateSwitchData(ON);
		assertEquals(ON, a.getSharedPreferences("msdk_config", 0).getString("cloud_switch", null));
		assertEquals("true true", flags());
		assertFalse(XGPushManager.isRegistered());
		// Log reports arrive from another thread, so the test polls for up to about ten seconds.
		for (int i = 0; i < 1000 && server.getReportedLogs().isEmpty(); i++) Thread.sleep(10);
		assertTrue(server.getReportedLogs().contains("D/WeGame: cancelXGPush"));
		switcher.updateSwitchData("{bad");
		assertEquals("true true", flags());
	}

	@Test
	public void onlyValueOneTurnsPushOnAndXgStaysWhenItWasOn() throws Exception {
		ActivityMain a = start(false);
		// currentUseMsdkPush only parses the given JSON and leaves the stored flag alone: only
		// value 1 gives true, and bad JSON gives false.
		assertTrue(switcher.currentUseMsdkPush("{\"WGPushMSDK\":1}"));
		assertFalse(switcher.isUseMsdkPush());
		assertFalse(switcher.currentUseMsdkPush("{\"WGPushMSDK\":2}") || switcher.currentUseMsdkPush("{bad"));
		switcher.updateSwitchData("{\"WGPushMSDK\":2}");
		assertFalse(switcher.isUseMsdkPush());
		switcher.updateSwitchData("{\"WGPushMSDK\":1}");
		a.getJNIInterface().ufoXinGeRegister(1, 2, "u");
		// Push is already on when XG registers, so repeating the same value leaves the
		// registration in place.
		switcher.updateSwitchData("{\"WGPushMSDK\":1}");
		assertTrue(XGPushManager.isRegistered());
	}

	@Test
	public void foreignNetworkTurnsLocalLogReportOn() throws Exception {
		start(true);
		// With the foreign flag, the start-up answer turns local log report on but leaves push
		// off, and it arrives asynchronously, hence the polling.
		for (int i = 0; i < 1000 && !switcher.isUseLocalLogReport(); i++) Thread.sleep(10);
		assertEquals("false true", flags());
	}
}
