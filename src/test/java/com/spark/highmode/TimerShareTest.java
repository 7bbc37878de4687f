/*
 * Exercises the device's advanced menu, the timer list and add screens, and the share screen under
 * Robolectric, with an AccountServer holding the timers and one user. setUp stores that user's
 * phone as LoginPhone, which the share QR code must carry. The timer tests seed timers through
 * xqHttpHelper.AddTimeToServer and set the static xqDevice.deviceSn. They then compare the screens
 * with what the server holds according to timers(). drag, sheet and rowText drive WheelView
 * pickers, action-sheet dialogs and list rows.
 */
package com.spark.highmode;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.spark.device.SocketNewActivity;
import com.spark.http.xqHttpHelper;
import com.spark.smart.R;
import com.spark.stub.AccountServer;
import com.spark.stub.DeviceServer;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqDeviceObj;
import com.spark.time.Timer1Obj;
import com.spark.time.TimerPub;
import com.spark.wheelview.WheelView;
import com.spark.xqjava.xqEnCoded;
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


@RunWith(RobolectricTestRunner.class)
public class TimerShareTest {
	static final String PHONE = "13800000001";
	AccountServer server;
	xqSave save;

	@Before
	public void setUp() throws Exception {
		server = startAccountServer();
		server.addUser(PHONE, "123456");
		save = new xqSave(RuntimeEnvironment.getApplication());
		save.saveStringData("LoginPhone", PHONE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Turns an unknown class name into a test failure instead of a checked exception.
	 */
	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds a timer that is switched on; callers pass one of xqDeviceObj's STATE constants or 0
	 * as state.
	 */
	static Timer1Obj timer(String sn, String time, String cmdtype, int state) {
		Timer1Obj t = new Timer1Obj();
		t.sn = sn;
		t.time = time;
		t.cmdtype = cmdtype;
		t.onoff = "on";
		t.state = state;
		return t;
	}

	/** the device's timers as the stand-in holds them (not through the app's shared HTTP client) */
	String timers(String sn) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// response body; an empty body would make next() throw.
		return new java.util.Scanner(new java.net.URL(server.getBase()
				+ "/api/do_php_timer_set.php?cmd=get&sn=" + sn).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * Reads child views, so row must be laid out; callers first wait for the list to have that
	 * many children.
	 */
	static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void advancedMenuEntriesOpenTimerAndShareButSharedDeviceCannotShare() throws Exception {
		// SocketNewActivity needs a device server to connect to; the link is closed in finally
		// after the screen is destroyed.
		DeviceServer device = new DeviceServer().start(0, 0);
		linkToDeviceServer(device.tcpPort());
		save.saveStringData("ControlID", "YT01ZR004000001");
		save.saveStringData("ControlName", "插座");
		// ControlRoot other marks a device shared with this user: the socket screen refuses
		// sharing with a no-permission tip, and HighModeActivity hides its share row.
		save.saveStringData("ControlRoot", "other");
		ActivityController<SocketNewActivity> c = Robolectric.buildActivity(SocketNewActivity.class).setup();
		try {
			Activity s = c.get();
			s.findViewById(R.id.tvMore).performClick();
			assertEquals(HighModeActivity.class, classOf(shadowOf(s).getNextStartedActivity()));
			s.findViewById(R.id.rltimer).performClick();
			assertEquals(TimerActivity.class, classOf(shadowOf(s).getNextStartedActivity()));
			s.findViewById(R.id.rlshare).performClick();
			assertNull(shadowOf(s).getNextStartedActivity());
			assertEquals("您没有权限操作", tip());
		} finally {
			c.pause().stop().destroy();
			closeDeviceLink();
			device.stop();
		}
		HighModeActivity shared = Robolectric.setupActivity(HighModeActivity.class);
		assertEquals(View.GONE, shared.findViewById(R.id.rlShare).getVisibility());

		// As owner, both the timer and the share entries open their screens.
		save.saveStringData("ControlRoot", "user");
		HighModeActivity a = Robolectric.setupActivity(HighModeActivity.class);
		a.findViewById(R.id.rlTimer).performClick();
		assertEquals(TimerActivity.class, classOf(shadowOf(a).getNextStartedActivity()));
		a.findViewById(R.id.rlShare).performClick();
		assertEquals(ShareActicity.class, classOf(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void timerListTurnsOffAndDeletes() throws Exception {
		String sn = "YT01ZR004000001";
		// A weekly 07:30 on-timer for Monday and Wednesday and a one-off 22:00 off-timer, listed
		// in that order.
		Timer1Obj week = timer(sn, "07:30", "week", xqDeviceObj.STATE_OPEN);
		week.Monday = week.Wednesday = "on";
		xqHttpHelper.AddTimeToServer(week);
		xqHttpHelper.AddTimeToServer(timer(sn, "22:00", "once", xqDeviceObj.STATE_CLOSE));
		xqDevice.deviceSn = sn;

		final ListView lv = (ListView) Robolectric.setupActivity(TimerActivity.class).findViewById(R.id.lvShow);
		// Rows appear only after the list has loaded from the server.
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("07:30", rowText(lv, 0, R.id.timer));
		// Day and state texts end each entry with a space, so two days read with a trailing space.
		assertEquals("周一 周三 ", rowText(lv, 0, R.id.date));
		assertEquals("开机 ", rowText(lv, 0, R.id.state));
		assertEquals("一次", rowText(lv, 1, R.id.date));
		assertEquals("关机 ", rowText(lv, 1, R.id.state));

		// Toggling row 0 turns it off on the server, and TimerPub.list holds the same state.
		lv.getChildAt(0).findViewById(R.id.onoff1).performClick();
		waitFor(() -> timers(sn).contains("\"onoff\":\"off\""));
		assertEquals("off", TimerPub.list.get(0).getOnoff());
		// URL_HEAD is static, so it is swapped for a closed port only around the second toggle;
		// the failed request must leave the local state off.
		String head = xqHttpHelper.URL_HEAD;
		xqHttpHelper.URL_HEAD = "http://127.0.0.1:1"; // nothing there: the request fails
		lv.getChildAt(0).findViewById(R.id.onoff1).performClick();
		waitFor(() -> "更改失败".equals(tip()));
		xqHttpHelper.URL_HEAD = head;
		assertEquals("off", TimerPub.list.get(0).getOnoff());

		// A long press asks to confirm deleting the second group, counted from 1 in the message.
		lv.getChildAt(1).findViewById(R.id.itemlist).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您确认删除第2组定时器吗？", tip());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("删除定时器成功", tip());
		assertTrue(!timers(sn).contains("22:00"));
	}

	/** drags the wheel so that it shows value */
	static void drag(WheelView wheel, int value) {
		// Treats one row as a fifth of the wheel's height. Example: height 500, current 3, target
		// 8 gives step 100, and the finger moves from y 250 to -250, five rows.
		float step = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		y += (wheel.getCurrentItem() - value) * step;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/**
	 * Opens the action sheet behind row, clicks its item-th entry, then idles so the choice
	 * reaches the screen.
	 */
	static void sheet(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((ViewGroup) d.findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addTimerPicksTimeDaysAndWaysAndRefusesSameTime() throws Exception {
		String sn = "YT01ZR002200001";
		// The device list names this serial's two channels, so the add screen labels channel 1
		// with the first name and hides the third channel's row.
		save.saveStringData("DeviceList", "[{\"sn\":\"" + sn + "\",\"pname\":\"开关\",\"pnameled1\":\"客厅\",\"pnameled2\":\"卧室\"}]");
		// An existing 08:00 timer makes 08:00 a duplicate that the add screen must refuse.
		Timer1Obj old = timer(sn, "08:00", "once", 0);
		old.led1 = old.led2 = old.led3 = xqDeviceObj.LED_OPEN;
		xqHttpHelper.AddTimeToServer(old);
		xqDevice.deviceSn = sn;
		ActivityController<TimerActivity> list = Robolectric.buildActivity(TimerActivity.class).setup();
		final ListView lv = (ListView) list.get().findViewById(R.id.lvShow);
		waitFor(() -> lv.getChildCount() == 1);
		list.get().findViewById(R.id.tvAdd).performClick();
		Intent add = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(TimerAddActivity.class, classOf(add));

		final TimerAddActivity a = Robolectric.buildActivity(TimerAddActivity.class, add).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("客厅", ((TextView) a.findViewById(R.id.led_tx1)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.led3_rl).getVisibility());
		WheelView hour = (WheelView) a.findViewById(R.id.hour), min = (WheelView) a.findViewById(R.id.min);
		drag(hour, 8);
		drag(min, 0);
		TextView time = (TextView) a.findViewById(R.id.timer_tx2);
		assertEquals("08:00", time.getText().toString());
		a.findViewById(R.id.tvSave).performClick();
		assertEquals("该时间已经存在", tip());

		drag(min, 30);
		assertEquals("08:30", time.getText().toString());
		// Day 7 is tapped twice and ends unset, leaving Monday and Saturday.
		a.findViewById(R.id.dat1).performClick();
		a.findViewById(R.id.dat6).performClick();
		a.findViewById(R.id.dat7).performClick();
		a.findViewById(R.id.dat7).performClick();
		// Item 0 opens channel 1 and item 1 closes channel 2, as the saved row shows.
		sheet(a, R.id.led1_rl, 0);
		sheet(a, R.id.led2_rl, 1);
		assertEquals("开启", ((TextView) a.findViewById(R.id.tvled1)).getText().toString());
		a.findViewById(R.id.tvSave).performClick();
		// The add screen finishes once the timer is accepted.
		waitFor(() -> a.isFinishing());

		// Cycling the list through stop and restart makes it show the server's timers again, with
		// the new one second.
		list.pause().stop().restart().resume();
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("08:30", rowText(lv, 1, R.id.timer));
		assertEquals("周一 周六 ", rowText(lv, 1, R.id.date));
		assertEquals("1路开启 2路关闭 ", rowText(lv, 1, R.id.state));
	}

	@Test
	public void shareShowsQrCodeOfPhoneAndSerialAndCopiesIt() throws Exception {
		save.saveStringData("ControlID", "YT01ZR004000001");
		ShareActicity a = Robolectric.setupActivity(ShareActicity.class);
		// Reads the QR bitmap's pixels and decodes them back into text with ZXing's QR reader.
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imQR)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// deCodeData must accept the text and leave the phone and serial in xqEnCoded's static
		// fields.
		assertTrue(xqEnCoded.deCodeData(text));
		assertEquals(PHONE, xqEnCoded.enCodePhone);
		assertEquals("YT01ZR004000001", xqEnCoded.enCodeSn);

		// The copy button puts exactly the QR text on the clipboard.
		a.findViewById(R.id.tvShare).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制分享信息成功", tip());
	}
}
