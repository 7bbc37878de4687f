package com.spark.tcpandudp;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.spark.xqjava.xqConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DataPro's frame rules: the replies xqTcp hands over read by read; the link's own ends (xqTcp, xqCmd over xqUdp). */
@RunWith(RobolectricTestRunner.class)
public class DataProTest {
	static final String SN = "YT01ZR0040A0001";
	final List<Integer> got = new ArrayList<Integer>();
	final Handler han = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		xqDevice.deviceSn = SN;
		xqDevice.reset();
		xqDeviceObj.reset();
	}

	/** A reply frame: 7E 01 cmd 01 online SN[15] session[2] LEN 00 CRC[2] data 7E. */
	static byte[] frame(int cmd, int online, String sn, int... data) {
		byte[] f = new byte[27 + data.length];
		f[0] = xqCmdData.ORDER_HEND_END;
		f[1] = xqCmdData.VERSION;
		f[2] = (byte) cmd;
		f[3] = 1;
		f[4] = (byte) online;
		for (int i = 0; i < sn.length(); i++) {
			f[5 + i] = (byte) sn.charAt(i);
		}
		f[22] = (byte) f.length;
		for (int i = 0; i < data.length; i++) {
			f[26 + i] = (byte) data[i];
		}
		f[f.length - 1] = xqCmdData.ORDER_HEND_END;
		return f;
	}

	static byte[] join(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] p : parts) {
			int at = all.length;
			all = Arrays.copyOf(all, at + p.length);
			System.arraycopy(p, 0, all, at, p.length);
		}
		return all;
	}

	void read(byte[] chunk) {
		DataPro.RecAnalysis(chunk, han, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void frameSplitOverTwoReadsIsReadOnceWhole() {
		byte[] ack = frame(xqCmdData.CMD_APP_LOGIN_ACK, 1, SN);
		read(Arrays.copyOfRange(ack, 0, 10));
		assertEquals(Arrays.asList(), got);
		read(Arrays.copyOfRange(ack, 10, ack.length));
		assertEquals(Arrays.asList(xqConst.TCPLoginSuccess), got);
	}

	@Test
	public void twoFramesInOneReadAreBothRead() {
		// state on, PM2.5 58, filter hours 1200 (two bytes, low first), road 1 on
		byte[] beat = frame(xqCmdData.CMD_APP_HEARTBEAT_ACK, 1, SN, 3, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN, 3, xqDeviceObj.OBJ_pm25, 58,
				4, xqDeviceObj.OBJ_filterTimeNum, 0xb0, 0x04, 3, xqDeviceObj.OBJ_road1, xqDeviceObj.LED_OPEN);
		read(join(frame(xqCmdData.CMD_APP_LOGIN_ACK, 1, SN), beat));
		assertEquals(Arrays.asList(xqConst.TCPLoginSuccess, xqConst.DataIsUsed), got);
		assertFalse(xqDevice.isOutLine);
		assertEquals(xqDeviceObj.STATE_OPEN, xqDeviceObj.state);
		assertEquals(58, xqDeviceObj.val[xqDeviceObj.OBJ_pm25]);
		assertEquals(58, xqDeviceObj.pm25);
		assertEquals(1200, xqDeviceObj.filterTime);
		assertEquals(xqDeviceObj.LED_OPEN, xqDeviceObj.road1);
	}

	@Test
	public void frameForAnotherSerialIsDropped() {
		read(join(frame(xqCmdData.CMD_APP_HEARTBEAT_ACK, 1, "YT01ZR0040A0002", 3, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN),
				frame(xqCmdData.CMD_APP_HEARTBEAT_ACK, 1, SN, 3, xqDeviceObj.OBJ_wifiLed, xqDeviceObj.WiFiLed_Off)));
		assertEquals(Arrays.asList(xqConst.DataIsUsed), got);
		assertEquals(xqDeviceObj.STATE_CLOSE, xqDeviceObj.state);
		assertEquals(xqDeviceObj.WiFiLed_Off, xqDeviceObj.wifiLed);
	}

	@Test
	public void frameWithBadTailIsDroppedAndTheNextIsRead() {
		byte[] bad = frame(xqCmdData.CMD_APP_HEARTBEAT_ACK, 1, SN, 3, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN);
		bad[bad.length - 1] = 0x00;
		read(join(bad, frame(xqCmdData.CMD_APP_LOGIN_ACK, 1, SN)));
		assertEquals(Arrays.asList(xqConst.TCPLoginSuccess), got);
		assertEquals(xqDeviceObj.STATE_CLOSE, xqDeviceObj.state);
	}

	@Test
	public void offlineSetAckAndColourModeReplies() {
		read(frame(xqCmdData.CMD_APP_HEARTBEAT_ACK, 0, SN));
		assertEquals(Arrays.asList(xqConst.DeviceOutLine), got);
		assertTrue(xqDevice.isOutLine);
		got.clear();
		read(frame(xqCmdData.CMD_DEVICE_SET_ACK, 1, SN, 3, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_CLOSE));
		assertEquals(Arrays.asList(xqConst.TCPControlSuccess, xqConst.DataIsUsed), got);
		assertFalse(xqDevice.isOutLine);
		assertEquals(xqDeviceObj.STATE_CLOSE, xqDeviceObj.state);
		got.clear();
		read(frame(xqCmdData.CMD_DEVICE_SET_ACK, 1, SN, 3, xqDeviceObj.OBJ_lightMode, xqDeviceObj.LightMode_RGB));
		assertEquals(Arrays.asList(xqConst.LightModeControlSuccess, xqConst.TCPControlSuccess, xqConst.DataIsUsed), got);
		assertEquals(xqDeviceObj.LightMode_RGB, xqDeviceObj.lightMode);
	}

	@Test
	public void serverClosingTheLinkIsReportedAsADroppedLink() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			linkToDeviceServer(server.getLocalPort());
			xqTcp.getTcp().mHandler = han;
			xqTcp.getTcp().connect();
			server.accept().close();
			waitFor("TcpDisConnect", () -> got.contains(xqConst.TcpDisConnect));
			assertEquals(Arrays.asList(xqConst.TcpConnectSuccess, xqConst.TcpDisConnect), got);
			assertFalse(xqTcp.getTcp().isConnectServer);
		} finally {
			closeDeviceLink();
			clearAddressSettings("tcp");
			server.close();
		}
	}

	@Test
	public void offlineControlIsSentAgainOverTheLan() throws Exception {
		DatagramSocket lan = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		int port = xqUdp.LanPort;
		try {
			useLocalAddress("lan", lan.getLocalPort());
			xqUdp.LanPort = lan.getLocalPort();
			byte[] cmd = {3, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN};
			xqCmd.control(SN, cmd);
			xqCmd.controlAgain();
			lan.setSoTimeout(5000);
			for (int i = 0; i < 2; i++) {
				DatagramPacket p = new DatagramPacket(new byte[100], 100);
				lan.receive(p);
				assertArrayEquals(xqCmdData.ControlMore(SN, cmd), Arrays.copyOf(p.getData(), p.getLength()));
			}
		} finally {
			xqUdp.LanPort = port;
			clearAddressSettings("lan");
			lan.close();
		}
	}
}
