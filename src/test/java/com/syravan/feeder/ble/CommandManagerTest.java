/*
 * Feeds hex reply frames through CommandManager and records which IDataInCommand callback each one
 * reaches. setUp registers a listener whose every callback appends a labelled line to got. receive
 * turns a hex string into bytes with the manager's own hexStringToBytes and hands them to
 * OnRecvData. The tests then compare got against the expected lines in order.
 */
package com.syravan.feeder.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply frames the feeder sends, as the app's parser reads them. */
@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {
	private final CommandManager manager = new CommandManager();
	private final List<String> got = new ArrayList<>();

	@Before
	public void setUp() {
		manager.setGattCallbacks(new IDataInCommand() {
			public void OnRecvTemp(int temperature) { got.add("temp " + temperature); }
			public void onFeed(String time) { got.add("feed " + time); }
			public void onRecvAngle(int pos, int angle) { got.add("angle " + pos + " " + angle); }
			public void onRecvBattery(int battery) { got.add("battery " + battery); }
			public void onRecvUVOpen(int open) { got.add("uv " + open); }
			public void onRecvSn(String sn) { got.add("sn " + sn); }
			public void onRecvRomVer(int romVer) { got.add("rom " + romVer); }
			public void onRecvWarmOpen(int open) { got.add("warmSwitch " + open); }
			public void onRecvTempF(int tempF) { got.add("setPoint " + tempF); }
			public void onRecvWarmStatus(int warmStatus) { got.add("heating " + warmStatus); }
			public void onRecvWorkStatus(int workStatus) { got.add("mode " + workStatus); }
		});
	}

	private void receive(String hex) {
		manager.OnRecvData(manager.hexStringToBytes(hex));
	}

	@Test
	public void eachReplyTypeReachesItsCallback() {
		// Twelve frames go in but only eleven lines are expected, so the exact list comparison
		// also pins that one of these frames reaches no callback at all.
		for (String frame : new String[] {"5501020172", "5502020028", "5503010F", "5504071418030F091E00",
				"55050101", "55060C00000001A2B3C4D5E6F7A8B9", "5507020102", "55080100", "5513012D",
				"55140101", "55150101", "55160100"}) {
			receive(frame);
		}
		assertEquals(Arrays.asList("temp 370", "angle 0 40", "battery 15", "feed 2024-3-15 9:30:0", "uv 1",
				"sn 1A2B3C4D5E6F7A8B9", "rom 102", "warmSwitch 0", "setPoint 45", "heating 1", "mode 0"), got);
	}

	@Test
	public void unknownTypesAreIgnored() {
		// The second bytes of these two frames match none of the frames above; neither may reach
		// the listener, and neither may throw.
		receive("557F0100");
		receive("55810101");
		assertTrue(got.isEmpty());
	}
}
