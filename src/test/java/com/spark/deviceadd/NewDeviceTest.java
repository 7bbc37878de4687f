/*
 * Drives the add-device screens under Robolectric against a SetupDevice and an AccountServer that
 * both run locally, and covers the hotspot, router (ESP-Touch) and serial-number flows from first
 * screen to saved device. setUp starts the server with one user and stores that login in xqSave
 * preferences and in xqDevice's static fields. Each test then calls startDevice before opening any
 * screen, so the device's ports are routed locally and the app's LAN UDP socket exists. Screens
 * opened through startScreen collect in screens, and tearDown destroys them before stopping device
 * and server. wifi fakes the phone's current network, which decides whether a screen sees the
 * device's hotspot or the home router.
 */
package com.spark.deviceadd;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import com.spark.smart.DeviceMainActivity;
import com.spark.smart.R;
import com.spark.stub.AccountServer;
import com.spark.stub.SetupDevice;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqUdp;
import com.spark.tcpandudp.xqUdpDevice;
import com.spark.xqjava.xqSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;


/** Adding a device through the app's screens against stubs' SetupDevice and AccountServer. */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceTest {
	/**
	 * The serial also serves as the device hotspot's network name: the screens treat being on a
	 * network called SN as being on the device, as hotspotModeSendsTheWiFiSettingsAndAddsTheDevice
	 * shows by refusing HomeWiFi and accepting SN.
	 */
	static final String PHONE = "13800000007", PWD = "123456", SN = "YT01ZR002001000";
	AccountServer server;
	SetupDevice device;
	xqSave save;
	/**
	 * Every controller a test opens through setup or startScreen lands here, so tearDown can
	 * destroy all of them even when the test failed halfway.
	 */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// A fresh server and user per test; the same phone and password are what the screens send
		// and what the device must end up bound to.
		server = startAccountServer();
		server.addUser(PHONE, PWD);
		save = new xqSave(RuntimeEnvironment.getApplication());
		// The login goes both into preferences and into the static xqDevice fields, because
		// statics outlive a test and must be reset to this account each time.
		save.saveStringData("LoginPhone", PHONE);
		save.saveStringData("LoginPwd", PWD);
		xqDevice.loginPhone = PHONE;
		xqDevice.loginPwd = PWD;
	}

	@After
	public void tearDown() {
		destroyScreens(screens);// ends the add-device screens' timers
		device.stop();
		server.stop();
		// Drops the hotspot, esptouch and lan address overrides set by startDevice, so the next
		// test begins without them.
		clearAddressSettings("hotspot", "esptouch", "lan");
	}

	/** A device with this serial being set up; it can join HomeWiFi (password homepass1). */
	void startDevice(String sn) throws Exception {
		// Two networks with different signal strengths, so a scan lists two entries; only HomeWiFi
		// gets the password the tests type.
		device = new SetupDevice(sn);
		device.addNetwork("HomeWiFi", "homepass1", -45, "18:fe:34:00:00:01");
		device.addNetwork("Neighbour", "other", -80, "18:fe:34:00:00:02");
		device.setAccountUrl(server.getBase());
		// The ports are not fixed here; they are read back through getHotspotPort, getPairingPort
		// and getLanPort and handed to the app below.
		device.start(0, 0, 0);
		// Routes the app's hotspot, ESP-Touch and LAN traffic to the ports this device actually
		// opened.
		useLocalAddress("hotspot", device.getHotspotPort());
		useLocalAddress("esptouch", device.getPairingPort());
		useLocalAddress("lan", device.getLanPort());
		// The LAN port is set before getUdp, and DATACACHE_UDP_SOCKET is read only after it; the
		// device is then told to answer on that socket's local port so its replies reach the app.
		xqUdp.LanPort = device.getLanPort();
		xqUdp.getUdp();
		device.setLanPeer("127.0.0.1", xqUdp.DATACACHE_UDP_SOCKET.getLocalPort());
	}

	<T extends Activity> T setup(Class<T> k) {
		// Starts k without an intent and registers its controller for teardown.
		return startScreen(screens, k, null);
	}

	/** Waits until a starts activity class k; returns its intent. */
	static Intent waitStart(final Activity a, final Class<?> k) throws Exception {
		// A one-element array lets the lambda hand the intent out, since captured locals must be
		// effectively final.
		final Intent[] got = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity consumes each intent, so starts of other classes are drained
			// and dropped until one for k shows up.
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(k.getName())) got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	/** The phone is on Wi-Fi network ssid. */
	static void wifi(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		// Reports an active, connected TYPE_WIFI network and sets WifiManager's connection info to
		// ssid; the BSSID is always HomeWiFi's address from startDevice, whatever ssid is given.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("18:fe:34:00:00:01");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	@Test
	public void setSsidAndPwdSendsSettingsToTheHotspotDevice() throws Exception {
		startDevice(SN);
		wifi(SN);
		Activity a = startScreen(screens, SetSsidAndPwdActivity.class, null);
		type(a, R.id.mAccount, PHONE);
		type(a, R.id.mAccountPwd, PWD);
		type(a, R.id.mWifissid, "HomeWiFi");
		type(a, R.id.mWifipwd, "homepass1");
		a.findViewById(R.id.tvSure).performClick();
		// Passes once the tip says the settings were sent; the device must then hold the phone
		// account and have joined HomeWiFi.
		waitFor(() -> "发送设置信息成功".equals(tip()));
		assertEquals(PHONE, device.getAccountPhone());
		assertEquals("HomeWiFi", device.getJoinedSsid());
		// a router name and password in Chinese go whole
		device.addNetwork("客厅网络", "密码1234", -50, "18:fe:34:00:00:03");
		type(a, R.id.mWifissid, "客厅网络");
		type(a, R.id.mWifipwd, "密码1234");
		a.findViewById(R.id.tvSure).performClick();
		// Waits on the device rather than the tip, because the tip already shows the success text
		// from the first send and would pass at once.
		waitFor(() -> "客厅网络".equals(device.getJoinedSsid()));
	}

	/** Port 8888 held elsewhere: nothing can be sent, and the screen tells so instead of crashing. */
	@Test
	public void setSsidAndPwdWithItsPortTakenReportsFailure() throws Exception {
		startDevice(SN);
		System.clearProperty("spark.hotspot.port"); // the screen binds 8888 itself; its sends stay on 127.0.0.1
		wifi(SN);
		// Uncaught exceptions on any thread are captured instead of ending the run, so the test
		// can assert none happened; the previous handler comes back in finally.
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		DatagramSocket held = null;
		// If 8888 is already taken elsewhere the bind fails, and the port counts as held all the
		// same, so the test goes on.
		try {
			held = new DatagramSocket(8888, InetAddress.getByName("127.0.0.1"));
		} catch (SocketException alreadyHeld) {
		}
		try {
			Activity a = startScreen(screens, SetSsidAndPwdActivity.class, null);
			type(a, R.id.mAccount, PHONE);
			type(a, R.id.mAccountPwd, PWD);
			type(a, R.id.mWifissid, "HomeWiFi");
			a.findViewById(R.id.tvSure).performClick();
			// The screen must show the failure text for sending the settings, with no crash
			// recorded.
			waitFor(() -> "发送设置信息失败".equals(tip()));
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
			if (held != null) held.close();
		}
	}

	/** Hotspot mode with a Chinese router name and password; the device's late settings reply after success is harmless. */
	@Test
	public void hotspotModeSendsChineseSettingsWhole() throws Exception {
		startDevice(SN);
		device.addNetwork("客厅网络", "密码1234", -50, "18:fe:34:00:00:03");
		wifi(SN);
		AddDeviceAp3Activity ap3 = setup(AddDeviceAp3Activity.class);
		type(ap3, R.id.mWifissid, "客厅网络");
		type(ap3, R.id.mWifipwd, "密码1234");
		ap3.findViewById(R.id.tvSure).performClick();
		waitStart(ap3, AddDeviceAp4Activity.class);
		assertEquals("客厅网络", device.getJoinedSsid());
		// After AddDeviceAp4Activity has started, a fresh socket sends a four-byte packet to
		// xqUdpDevice's receiving socket, acting as the device's late reply.
		DatagramSocket late = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		late.send(new DatagramPacket(new byte[] {0x7f, 4, 2, 0x7f}, 4, InetAddress.getByName("127.0.0.1"), xqUdpDevice.DATACACHE_UDP_SOCKET.getLocalPort()));
		late.close();
		// Gives the receiver time to take the packet, then runs pending main-looper work; the test
		// passes if nothing throws here.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two serials chosen: the step is refused and the list stays for the next visit. */
	@Test
	public void routerModeStep3KeepsTheListWhenTwoAreChosen() throws Exception {
		startDevice(SN);
		// The serials found earlier are kept in preferences as a JSON array, which the screen
		// lists.
		save.saveStringData("getSmartLinkSn", "[{\"sn\":\"YT01ZR002001000\"},{\"sn\":\"YT01ZR003000999\"}]");
		AddDeviceSta3Activity sta3 = setup(AddDeviceSta3Activity.class);
		ListView lv = sta3.findViewById(R.id.lvShow);
		// Clicking both rows chooses two serials, which tvSure refuses with the choose-one tip.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		sta3.findViewById(R.id.tvSure).performClick();
		assertEquals("请选择一个添加的设备", tip());
		// A new screen reads the saved list again and still finds both entries, so the refusal did
		// not clear it.
		lv = setup(AddDeviceSta3Activity.class).findViewById(R.id.lvShow);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void routerModeFindsTheDeviceByEspTouchAndAddsIt() throws Exception {
		startDevice(SN);
		// The phone is on HomeWiFi, so the next screen prefills that SSID.
		wifi("HomeWiFi");
		AddDeviceSta1Activity sta1 = setup(AddDeviceSta1Activity.class);
		sta1.findViewById(R.id.tvSure).performClick();
		waitStart(sta1, AddDeviceSta2Acticity.class);
		AddDeviceSta2Acticity sta2 = setup(AddDeviceSta2Acticity.class);
		assertEquals("HomeWiFi", text(sta2, R.id.mEditSSID));
		// ESP-Touch with the right password makes the device join HomeWiFi before the selection
		// screen opens.
		type(sta2, R.id.mEditPassword, "homepass1");
		sta2.findViewById(R.id.tvSure).performClick();
		waitStart(sta2, AddDeviceSta3Activity.class);
		assertEquals("HomeWiFi", device.getJoinedSsid());
		AddDeviceSta3Activity sta3 = setup(AddDeviceSta3Activity.class);
		ListView lv = sta3.findViewById(R.id.lvShow);
		// The one device set up here is the only entry.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		sta3.findViewById(R.id.tvSure).performClick();
		waitStart(sta3, AddDeviceSta4Activity.class);
		AddDeviceSta4Activity sta4 = setup(AddDeviceSta4Activity.class);
		assertEquals(SN, text(sta4, R.id.tvDeviceSn));
		// Saving without a nickname is refused before anything is sent.
		sta4.findViewById(R.id.tvSure).performClick();
		assertEquals("请输入昵称", tip());
		type(sta4, R.id.etDeviceName, "客厅灯");
		sta4.findViewById(R.id.tvSure).performClick();
		waitFor(() -> "设备添加成功".equals(tip()));
		// Confirming the success dialog opens DeviceMainActivity, and the nickname is in the saved
		// device list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitStart(sta4, DeviceMainActivity.class);
		assertTrue(save.getStringData("DeviceList").contains("客厅灯"));
	}

	@Test
	public void hotspotModeSendsTheWiFiSettingsAndAddsTheDevice() throws Exception {
		startDevice(SN);
		AddDeviceAp1Activity ap1 = setup(AddDeviceAp1Activity.class);
		ap1.findViewById(R.id.tvSure).performClick();
		waitStart(ap1, AddDeviceAp2Activity.class);
		// On the home network the hotspot step refuses and starts nothing; only after switching to
		// the network named SN does it go on.
		wifi("HomeWiFi");
		AddDeviceAp2Activity ap2 = setup(AddDeviceAp2Activity.class);
		ap2.findViewById(R.id.tvSure).performClick();
		assertEquals("请连接智能设备的Wi-Fi", tip());
		assertNull(shadowOf(ap2).getNextStartedActivity());
		wifi(SN);
		ap2.findViewById(R.id.tvSure).performClick();
		waitStart(ap2, AddDeviceAp3Activity.class);
		// Built by hand instead of through setup so the test holds the controller and can pause,
		// restart and resume it around the SSID list screen.
		ActivityController<AddDeviceAp3Activity> c3 = Robolectric.buildActivity(AddDeviceAp3Activity.class).setup();
		screens.add(c3);
		AddDeviceAp3Activity ap3 = c3.get();
		ap3.findViewById(R.id.tvScan).performClick();
		Intent scan = waitStart(ap3, SsidListActivity.class);
		c3.pause().stop();
		SsidListActivity list = Robolectric.buildActivity(SsidListActivity.class, scan).setup().get();
		ListView lv = list.findViewById(R.id.lvShow);
		// Both networks added in startDevice appear in the scan.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		// The result is delivered between restart and resume, the order in which Android hands a
		// returning activity its onActivityResult.
		c3.restart();
		shadowOf(ap3).receiveResult(scan, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		c3.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HomeWiFi", text(ap3, R.id.mWifissid));
		type(ap3, R.id.mWifipwd, "homepass1");
		ap3.findViewById(R.id.tvSure).performClick();
		// The loading dialog must report that the device is joining Wi-Fi before the next screen
		// starts.
		waitFor(() -> "设备正在连接Wi-Fi".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loadingmsg)).getText().toString()));
		waitStart(ap3, AddDeviceAp4Activity.class);
		assertEquals("HomeWiFi", device.getJoinedSsid());
		// Back on the home network for the final add step, where the device is reached over the
		// LAN.
		wifi("HomeWiFi");
		AddDeviceAp4Activity ap4 = setup(AddDeviceAp4Activity.class);
		assertEquals(SN, text(ap4, R.id.tvDeviceSn));
		type(ap4, R.id.etDeviceName, "卧室");
		ap4.findViewById(R.id.tvSure).performClick();
		waitFor(() -> "设备添加成功".equals(tip()));
		assertTrue(save.getStringData("DeviceList").contains(SN));
	}

	/** AddNewDevice ("new"): the serial's last six digits choose the screen, which configures the device and adds it. */
	void addBySerial(String sn, Class<? extends Activity> screen) throws Exception {
		// A device from an earlier call is stopped first, since tearDown stops only the one left
		// in device.
		if (device != null) device.stop();
		startDevice(sn);
		wifi("HomeWiFi");
		save.saveStringData("AddDeviceType", "new");
		AddNewDevice add = setup(AddNewDevice.class);
		// Fourteen characters of the serial plus a letter is refused as invalid and starts
		// nothing.
		type(add, R.id.etSn, sn.substring(0, 14) + "A");
		add.findViewById(R.id.tvSure).performClick();
		assertEquals("请输入有效的设备序列号", tip());
		assertNull(shadowOf(add).getNextStartedActivity());
		type(add, R.id.etSn, sn);
		add.findViewById(R.id.tvSure).performClick();
		// The intent AddNewDevice started is passed to startScreen, so the chosen screen receives
		// whatever the intent carries.
		Activity a = startScreen(screens, screen, waitStart(add, screen));
		type(a, R.id.mEditPassword, "homepass1");
		a.findViewById(R.id.tvSure).performClick();
		waitFor(() -> "设备添加成功".equals(tip()));
		assertEquals("HomeWiFi", device.getJoinedSsid());
		assertTrue(save.getStringData("DeviceList").contains(sn));
		// Confirming the success dialog leads to DeviceMainActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitStart(a, DeviceMainActivity.class);
	}

	/** Below 001000 Elian, from it up ESP-Touch; the second run must still hear its device. */
	@Test
	public void bySerialMtkThenEsp() throws Exception {
		// The last six digits 000999 fall below 001000 and pick MTKActivity; 001000 in the next
		// serial is exactly at the limit and picks ESPActivity.
		addBySerial("YT01ZR003000999", MTKActivity.class);
		addBySerial("YT01ZR002001000", ESPActivity.class);
	}
}
