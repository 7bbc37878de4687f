package com.spark.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.http.xqHttpHelper;
import com.spark.smart.R;
import com.spark.stub.AccountServer;
import com.spark.stub.SetupDevice;
import com.spark.tcpandudp.xqDevice;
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

import java.util.concurrent.Callable;

/** Adding a device through the app's screens against stubs' SetupDevice and AccountServer. */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceTest {
	static final String PHONE = "13800000007", PWD = "123456", SN = "YT01ZR002001000";
	AccountServer server;
	SetupDevice device;
	xqSave save;

	@Before
	public void setUp() throws Exception {
		server = new AccountServer(0);
		server.start();
		server.addUser(PHONE, PWD);
		xqHttpHelper.URL_HEAD = server.getBase();
		device = new SetupDevice(SN);
		device.addNetwork("HomeWiFi", "homepass1", -45, "18:fe:34:00:00:01");
		device.addNetwork("Neighbour", "other", -80, "18:fe:34:00:00:02");
		device.setAccountUrl(server.getBase());
		device.start(0, 0, 0);
		System.setProperty("spark.hotspot.host", "127.0.0.1");
		System.setProperty("spark.hotspot.port", String.valueOf(device.getHotspotPort()));
		System.setProperty("spark.esptouch.host", "127.0.0.1");
		System.setProperty("spark.esptouch.port", String.valueOf(device.getPairingPort()));
		save = new xqSave(RuntimeEnvironment.getApplication());
		save.saveStringData("LoginPhone", PHONE);
		save.saveStringData("LoginPwd", PWD);
		xqDevice.loginPhone = PHONE;
		xqDevice.loginPwd = PWD;
	}

	@After
	public void tearDown() {
		device.stop();
		server.stop();
	}

	/** The phone is on Wi-Fi network ssid. */
	static void wifi(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("18:fe:34:00:00:01");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 2000 && !c.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.call());
	}

	/** The message of the tip (xqTip) on show, or null. */
	static String tip() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txt_msg);
		return t == null ? null : t.getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void setSsidAndPwdSendsSettingsToTheHotspotDevice() throws Exception {
		wifi(SN);
		ActivityController<SetSsidAndPwdActivity> c = Robolectric.buildActivity(SetSsidAndPwdActivity.class).setup();
		Activity a = c.get();
		type(a, R.id.mAccount, PHONE);
		type(a, R.id.mAccountPwd, PWD);
		type(a, R.id.mWifissid, "HomeWiFi");
		type(a, R.id.mWifipwd, "homepass1");
		a.findViewById(R.id.tvSure).performClick();
		waitFor(() -> "发送设置信息成功".equals(tip()));
		assertEquals(PHONE, device.getAccountPhone());
		assertEquals("HomeWiFi", device.getJoinedSsid());
		c.destroy();
	}
}
