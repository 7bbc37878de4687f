/*
 * Checks the ESP-Touch encoder by reading the payload back out of packet lengths, and checks that
 * an EsptouchTask aimed at a device that never joins ends with a cancelled result when
 * interrupted. The first test uses only the generator classes. The second starts a SetupDevice,
 * routes ESP-Touch traffic to its pairing port and undoes both in finally.
 */
package com.spark.espsmart;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.spark.stub.SetupDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EsptouchTest {

	/** Packet lengths carry everything: guide 515..512, then per data byte 40+(crcH|dataH), 296+index, 40+(crcL|dataL). */
	@Test
	public void encodesSsidBssidAndPasswordInPacketLengths() {
		// Fixes crc8's result for the nine ASCII digits, so any change to the CRC fails here
		// first.
		assertEquals(0xa1, DataCode.crc8("123456789".getBytes(StandardCharsets.US_ASCII), 9));
		byte[] ssid = "家里WiFi".getBytes(StandardCharsets.UTF_8);
		byte[] bssid = __EsptouchTask.parseBssid("18:fe:34:aa:bb:cc");
		byte[] pwd = "pass1234".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(new byte[] {0x18, (byte) 0xfe, 0x34, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc}, bssid);
		EsptouchGenerator gen = new EsptouchGenerator(ssid, bssid, pwd);
		byte[][] gc = gen.getGCBytes2();
		assertEquals(4, gc.length);
		for (int i = 0; i < 4; i++) {
			assertEquals(515 - i, gc[i].length);
		}
		byte[][] dc = gen.getDCBytes2();
		// The data bytes are the EXTRA_HEAD_LEN header bytes, then the password, then the SSID;
		// the BSSID's bytes are not in the data and enter only through their CRC in the header.
		int total = DatumCode.EXTRA_HEAD_LEN + pwd.length + ssid.length;
		assertEquals(3 * total, dc.length);
		byte[] data = new byte[total];
		for (int i = 0; i < total; i++) {
			// Example: data byte 0x5a at index 2 with CRC 0x3c gives first and third lengths
			// EXTRA_LEN+0x35 and EXTRA_LEN+0xca and a middle length of 298; the low nibbles
			// rebuild 0x5a and the high nibbles 0x3c.
			int hi = dc[3 * i].length - EsptouchGenerator.EXTRA_LEN, lo = dc[3 * i + 2].length - EsptouchGenerator.EXTRA_LEN;
			assertEquals(296 + i, dc[3 * i + 1].length);
			assertTrue(hi >= 0 && hi < 256 && lo >= 0 && lo < 256);
			data[i] = (byte) ((hi & 0x0f) << 4 | (lo & 0x0f));
			// Each CRC covers the byte together with its index, so a byte read at the wrong
			// position fails the check.
			assertEquals(DataCode.crc8(new byte[] {data[i], (byte) i}, 2), (hi & 0xf0) | (lo >> 4));
		}
		assertEquals(total, data[0]);
		assertEquals(pwd.length, data[1]);
		assertEquals((byte) DataCode.crc8(ssid, ssid.length), data[2]);
		assertEquals((byte) DataCode.crc8(bssid, bssid.length), data[3]);
		// Header byte 4 is the XOR of every other data byte, password and SSID included.
		int xor = 0;
		for (int i = 0; i < total; i++) {
			xor ^= i == 4 ? 0 : data[i];
		}
		assertEquals((byte) xor, data[4]);
		assertEquals("pass1234", new String(data, DatumCode.EXTRA_HEAD_LEN, pwd.length, StandardCharsets.UTF_8));
		assertEquals("家里WiFi", new String(data, DatumCode.EXTRA_HEAD_LEN + pwd.length, ssid.length, StandardCharsets.UTF_8));
	}

	/** A device that can't join (wrong password) never answers: interrupt() ends the run with one cancelled, failed result. */
	@Test
	public void interruptedRunReturnsOneCancelledResult() throws Exception {
		SetupDevice device = new SetupDevice("YT01ZR002001000");
		device.addNetwork("HomeWiFi", "rightpwd", -45, "18:fe:34:00:00:01");
		device.start(0, 0, 0);
		useLocalAddress("esptouch", device.getPairingPort());
		try {
			// The device knows HomeWiFi only with rightpwd, so this task can never get it to join.
			final EsptouchTask task = new EsptouchTask("HomeWiFi", "18:fe:34:00:00:01", "wrongpwd", false, null);
			// After three seconds this thread interrupts the task while executeForResults blocks
			// the test thread.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					task.interrupt();
				}
			}.start();
			List<IEsptouchResult> results = task.executeForResults(1);
			assertEquals(1, results.size());
			assertTrue(results.get(0).isCancelled());
			assertFalse(results.get(0).isSuc());
			assertEquals(null, device.getJoinedSsid());
		} finally {
			// The device is stopped and the esptouch address is cleared whether the asserts pass
			// or not.
			device.stop();
			clearAddressSettings("esptouch");
		}
	}
}
