/*
 * Drives the device list screen through a real login against a local account server and a silent
 * TCP listener. It checks the rows, banner paging, row taps, swipe-menu rename and delete, and the
 * add menu. setUp gives PHONE two devices of its own and has FRIEND share a third with it, so the
 * list holds three rows under its banner header. Every screen opened through startScreen or login
 * is kept in screens so tearDown can destroy it before the link, server and listener close.
 * Replies from the network arrive off the main thread, so checks on them poll with waitFor instead
 * of idling once.
 */
package com.spark.smart;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.device.AirpurifierActivity;
import com.spark.device.LightActivity;
import com.spark.device.SocketNewActivity;
import com.spark.deviceadd.AddDeviceSta1Activity;
import com.spark.deviceadd.AddNewDevice;
import com.spark.http.xqHttpHelper;
import com.spark.stub.AccountServer;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqReplace;
import com.spark.xqjava.xqSave;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Device list (DeviceMainActivity) and rename (SetNameActivity) against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMainTest {
	/**
	 * PHONE owns AIR and LIGHT; FRIEND owns SOCKET and shares it with PHONE, so PHONE's list has
	 * one shared row.
	 */
	static final String PHONE = "13800000051", FRIEND = "13800000052";
	static final String AIR = "YT01ZR001000051", LIGHT = "YT01ZR003000052", SOCKET = "YT01ZR004000053";
	AccountServer server;
	ServerSocket tcp;
	xqSave save;
	/**
	 * Controllers of every screen a test starts, in start order; tearDown destroys each one.
	 */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		tcp = new ServerSocket(0);// the device server the list connects to: accepts and stays silent
		// Both helpers are given the listener's port, and tearDown clears the "tcp" and "lan"
		// address settings afterwards so later tests start without them.
		useLocalAddress("lan", tcp.getLocalPort());
		linkToDeviceServer(tcp.getLocalPort());
		server = startAccountServer();
		server.addUser(PHONE, "123456");
		server.addUser(FRIEND, "123456");
		server.addDevice(PHONE, AIR, "净化器");
		server.addDevice(PHONE, LIGHT, "彩灯");
		server.addDevice(FRIEND, SOCKET, "插座");
		// Shares FRIEND's SOCKET with PHONE; this makes it the third device row, the one whose
		// edit is refused and whose delete removes a share.
		xqHttpHelper.addShare(PHONE, SOCKET, FRIEND);
		// Same preference store the app reads, used to seed banner data and to check the values
		// the screens save.
		save = new xqSave(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		destroyScreens(screens);// ends the list's one-second timer
		closeDeviceLink();
		server.stop();
		tcp.close();
		clearAddressSettings("tcp", "lan");
	}

	/** Logs in on the login screen and opens the device list it starts. */
	ActivityController<DeviceMainActivity> login() throws Exception {
		final Activity login = startScreen(screens, LoginActivity.class, null);
		type(login, R.id.etPhone, PHONE);
		type(login, R.id.etPwd, "123456");
		login.findViewById(R.id.tvLogin).performClick();
		// The login reply is awaited by polling until the login screen has queued the next
		// screen's intent; peeking leaves it in place for the line below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		// Takes the queued intent and builds the list screen from it; setup runs create through
		// resume, and the controller is kept for tearDown.
		ActivityController<DeviceMainActivity> c = Robolectric.buildActivity(DeviceMainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		screens.add(c);
		return c;
	}

	static ListView list(Activity a) {
		// Runs pending main-thread work first so adapter changes are applied. Children exist only
		// after measure and layout at 320 by 800 pixels, and then getChildAt indexes match
		// on-screen rows, with row 0 the banner header.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView lv = (ListView) a.findViewById(R.id.listView);
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 320, 800);
		return lv;
	}

	static String name(ListView lv, int row) {
		// row must be below getChildCount, otherwise getChildAt returns null and this throws.
		return ((TextView) lv.getChildAt(row).findViewById(R.id.tvPname)).getText().toString();
	}

	/** Drags a list row leftwards as a finger would, then taps the swipe menu's item titled text. */
	static void swipeMenu(ListView lv, int row, String text) {
		View v = lv.getChildAt(row);
		swipe(lv, v, 200);// from x 300 of the 320-pixel list
		menuItem(v, text).performClick();
		// Idles so the menu item's click handler, and any dialog or tip it shows, has run before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsOwnedAndSharedDevicesBannerOpensLinkTapOpensControlScreenAndRegIdIsSent() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));// the push service answers the app's registration
		final String regId = save.getStringData("SendPushRegIdFalg");
		// "NO" is the flag's value before any registration id is stored.
		assertNotEquals("NO", regId);
		// banner pictures as the update check stores them, downloaded into their folder
		JSONObject app = new JSONObject(xqHttpHelper.doGetVisionFromServer("smart"));
		JSONArray pics = app.getJSONArray("SYSImage");
		save.saveStringData("SYSImage", pics.toString());
		save.saveStringData("SYSImageTime", app.getString("SYSImageTime"));
		// The folder is named from the image time through the same xqReplace call with argument 3,
		// so the list screen finds the pictures there.
		File dir = new File(Environment.getExternalStorageDirectory(), "appSpark/" + xqReplace.replaceStr(app.getString("SYSImageTime"), 3));
		dir.mkdirs();
		for (int i = 0; i < pics.length(); i++) {
			String n = pics.getJSONObject(i).getString("imageName");
			FileOutputStream out = new FileOutputStream(new File(dir, n));
			// Each picture's bytes come from the server's files under its listed imageName.
			out.write(server.getFile(n));
			out.close();
		}

		DeviceMainActivity a = login().get();
		ListView lv = list(a);
		assertEquals(4, lv.getChildCount());// banner + 3 devices
		assertEquals("净化器", name(lv, 1));
		assertEquals(LIGHT, ((TextView) lv.getChildAt(2).findViewById(R.id.tvSn)).getText().toString());
		assertEquals("插座", name(lv, 3));
		// Expected type icons in row order AIR, LIGHT, SOCKET, matched against rows 1 to 3.
		int[] icons = { R.drawable.iconfont_jinghuaqi_039df5, R.drawable.iconfont_colorlight_039df5, R.drawable.iconfront_socket_039df5 };
		for (int i = 0; i < 3; i++) {
			ImageView type = (ImageView) lv.getChildAt(i + 1).findViewById(R.id.tvptype);
			assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
		}

		ViewPager pager = (ViewPager) lv.getChildAt(0).findViewById(R.id.viewpager);
		// With pictures downloaded there are two dots; the placeholder test without pictures sees
		// three.
		assertEquals(2, ((ViewGroup) lv.getChildAt(0).findViewById(R.id.dot_layout)).getChildCount());
		int page = pager.getCurrentItem();
		for (int i = 0; i < 5; i++) {
			a.handler.sendEmptyMessage(xqConst.TimeTick);// five one-second ticks
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Five ticks move the pager exactly one page, from page to page + 1.
		assertEquals(page + 1, pager.getCurrentItem());
		// After login the registration id reaches the server for PHONE; once it does, the stored
		// flag is back to "NO".
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return regId.equals(server.getPushRegId(PHONE));
			}
		});
		assertEquals("NO", save.getStringData("SendPushRegIdFalg"));
		// Tapping the first banner page opens a VIEW intent whose link lies under the server's
		// files/banner path.
		pager.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith(server.getBase() + "/files/banner"));

		Class<?>[] controls = { AirpurifierActivity.class, LightActivity.class, SocketNewActivity.class };
		for (int i = 0; i < 3; i++) {
			// Positions are 1 to 3 because position 0 is the banner header.
			lv.performItemClick(lv.getChildAt(i + 1), i + 1, lv.getItemIdAtPosition(i + 1));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(controls[i].getName(), next.getComponent().getClassName());
		}
		// The last tap was the shared socket, so the stored control values describe it, with root
		// "other" for a shared device.
		assertEquals(SOCKET, save.getStringData("ControlID"));
		assertEquals("插座", save.getStringData("ControlName"));
		assertEquals("other", save.getStringData("ControlRoot"));
		startScreen(screens, SocketNewActivity.class, null);// the control screen starts
	}

	@Test
	public void renameOwnedDeviceRefusesBadNamesAndSharedDeviceShowsTip() throws Exception {
		ActivityController<DeviceMainActivity> main = login();
		DeviceMainActivity a = main.get();
		// Row 1 is AIR, owned by PHONE, so edit opens the rename screen with the current name.
		swipeMenu(list(a), 1, "编辑");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SetNameActivity.class.getName(), next.getComponent().getClassName());
		SetNameActivity set = Robolectric.buildActivity(SetNameActivity.class, next).setup().get();
		TextView et = (TextView) set.findViewById(R.id.etName);
		assertEquals("净化器", et.getText().toString());
		et.setText("");
		set.findViewById(R.id.tvSure).performClick();
		// The empty and special-character refusals are checked without waiting, so their tips are
		// shown at once; only the valid name below waits for the server.
		assertEquals("请输入昵称", tip());
		et.setText("客厅#1");
		set.findViewById(R.id.tvSure).performClick();
		assertEquals("昵称中不能含有特殊符号", tip());
		et.setText("卧室净化器");
		set.findViewById(R.id.tvSure).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "修改成功".equals(tip());
			}
		});
		clickDialog("确定");
		assertTrue(set.isFinishing());
		// Taking the list screen through stop and restart makes it show the new name in row 1.
		main.pause().stop().restart().resume();
		assertEquals("卧室净化器", name(list(a), 1));

		// Row 3 is the shared socket: edit only shows a tip and starts no screen.
		swipeMenu(list(a), 3, "编辑");
		assertEquals("分享设备不能编辑", tip());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deleteAsksThenRemovesOwnedAndSharedDevices() throws Exception {
		final DeviceMainActivity a = login().get();
		// The list drops from 4 children to 3 only after the confirm and the server's reply, hence
		// the polling.
		swipeMenu(list(a), 1, "删除");
		assertEquals("您是否确认删除'净化器'设备?", tip());
		clickDialog("确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(a).getChildCount() == 3;
			}
		});
		assertEquals("彩灯", name(list(a), 1));
		// After the first delete, row 2 is the shared socket, so this delete removes a share.
		swipeMenu(list(a), 2, "删除");
		clickDialog("确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(a).getChildCount() == 2;
			}
		});
		// A fresh login through the helper returns PHONE's lists, which must now hold only LIGHT.
		String lists = xqHttpHelper.login(PHONE, "123456", "", "");
		assertTrue(!lists.contains(AIR) && !lists.contains(SOCKET) && lists.contains(LIGHT));
		// With the server stopped, deleting the last device ends in a failure tip.
		server.stop();
		swipeMenu(list(a), 1, "删除");
		clickDialog("确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删除失败".equals(tip());
			}
		});
	}

	@Test
	public void placeholderBannerOpensNothingAndAddMenuOpensNewDeviceAndSharedDeviceScreens() throws Exception {
		server.addDevice(PHONE, "YT01ZR009000001", "网关");// a type with no control screen
		DeviceMainActivity a = login().get();
		ListView lv = list(a);
		ViewGroup header = (ViewGroup) lv.getChildAt(0);
		assertEquals(3, ((ViewGroup) header.findViewById(R.id.dot_layout)).getChildCount());// no pictures downloaded
		((ViewGroup) header.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		// With no pictures, the banner page's click opens nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		for (int i = 0; i < lv.getChildCount(); i++) {// the header row and the row of the unknown type open nothing
			if (i == 0 || "网关".equals(name(lv, i))) {
				lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
			}
		}
		assertNull(shadowOf(a).getNextStartedActivity());
		// The add menu offers two choices; each stores AddDeviceType before opening its screen.
		a.findViewById(R.id.tvAdd).performClick();
		clickDialog("添加新设备");
		assertEquals(AddDeviceSta1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("new", save.getStringData("AddDeviceType"));
		a.findViewById(R.id.tvAdd).performClick();
		clickDialog("添加分享设备");
		assertEquals(AddNewDevice.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("share", save.getStringData("AddDeviceType"));
	}
}
