/*
 * Drives the purifier, light, multi-way switch and socket screens against a DeviceServer over the
 * app's TCP link. Each test checks what the screen shows and what value the server holds after a
 * tap. A test stores the control id and name, starts the screen and waits for the device's state
 * to appear. It then taps keys and polls the server until the commanded values arrive. All screens
 * go in one list so tearDown can end them before the link and the server close.
 */
package com.spark.device;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spark.drawlight.ColorPicker;
import com.spark.smart.R;
import com.spark.smart.SetNameActivity;
import com.spark.stub.AccountServer;
import com.spark.stub.DeviceServer;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqDeviceObj;
import com.spark.xqjava.xqFlag;
import com.spark.xqjava.xqPackageInfo;
import com.spark.xqjava.xqSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The four control screens against the device server stand-in, through the app's own link (xqTcp, DataPro). */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
	/**
	 * Holds the device state the screens command; tests read it with get(sn, id) and switch a
	 * device's presence with setOnline.
	 */
	DeviceServer server;
	xqSave save;
	/**
	 * Every screen started here, so tearDown can end them and stopAndNext can take the first.
	 */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = new DeviceServer().start(0, 0);
		// Points the setting at the server's actual TCP port and clears xqTcp's static instance,
		// so the next link is made to that port.
		linkToDeviceServer(server.tcpPort());
		save = new xqSave(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// The order matters: first the screens and their timers, then the link with its handler
		// cleared, then the server.
		destroyScreens(screens);
		closeDeviceLink();
		server.stop();
	}

	<T extends Activity> T open(Class<T> screen, String sn, Intent intent) {
		// Stored before the screen is built. The name comes from serial characters 6 to 8, so
		// "YT01ZR0010A0001" gives "设备001".
		save.saveStringData("ControlID", sn);
		save.saveStringData("ControlName", "设备" + sn.substring(6, 9));
		return startScreen(screens, screen, intent);
	}

	/**
	 * Polled by waitFor until the server's stored value for that object id equals value.
	 */
	Callable<Boolean> device(final String sn, final int id, final int value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return server.get(sn, id) == value;
			}
		};
	}

	/**
	 * Polled by waitFor until the view's text matches exactly.
	 */
	static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).equals(text);
			}
		};
	}

	/**
	 * Takes the intent the current screen started, then pauses and stops that screen, which must
	 * be first in screens; removing it means tearDown does not end it again.
	 */
	Intent stopAndNext(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		screens.remove(0).pause().stop();
		return next;
	}

	@Test
	public void airPurifierShowsReadingsKeysSetItAndMoreScreenSetsTheRest() throws Exception {
		// the model list comes from the account server, as the splash gets it
		AccountServer account = startAccountServer();
		try {
			// The saved model list under "type" comes from getServerAppVision, so it runs against
			// an AccountServer first; nothing reads the handler's message.
			xqPackageInfo.getServerAppVision(RuntimeEnvironment.getApplication(), new android.os.Handler(), "smart");
			waitFor("model list", new Callable<Boolean>() {
				public Boolean call() {
					return save.getStringData("type").contains("YT01ZR0010");
				}
			});
		} finally {
			// In finally, so a failed wait still frees the account server's port.
			account.stop();
		}
		final String sn = "YT01ZR0010A0001";
		final Activity a = open(AirpurifierActivity.class, sn, null);
		waitFor("readings", shows(a, R.id.area3_1_Value, "58"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llInfomation).getVisibility());
		assertEquals("风速:中", text(a, R.id.area4_1));
		assertEquals("温度:26℃", text(a, R.id.area4_3));
		assertEquals("湿度:45%", text(a, R.id.area4_4));

		click(a, R.id.rl5_2); // speed 2 -> 3
		waitFor("speed", device(sn, xqDeviceObj.OBJ_speed, xqDeviceObj.SPEED_THREE));
		// Also waiting for the toast shows the device's reply has come back, not just the command,
		// before the speed label is checked.
		waitFor("ack", new Callable<Boolean>() {
			public Boolean call() {
				return "控制成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("风速:高", text(a, R.id.area4_1));
		click(a, R.id.rl5_3); // manual -> auto
		waitFor("auto", device(sn, xqDeviceObj.OBJ_auto_mode, xqDeviceObj.MODE_AUTO));
		assertEquals("模式:自动", text(a, R.id.area4_2));
		click(a, R.id.rl5_1); // power off
		// Asserted straight after the tap, before the server is polled.
		assertEquals("关机", text(a, R.id.tvBigText));
		waitFor("off", device(sn, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_CLOSE));
		click(a, R.id.rl5_1); // on
		waitFor("on", device(sn, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN));

		click(a, R.id.rl5_4); // 更多
		Intent more = stopAndNext(a);
		assertEquals(AirpurifierMoreActivity.class.getName(), more.getComponent().getClassName());
		final Activity m = open(AirpurifierMoreActivity.class, sn, more);
		waitFor("more data", new Callable<Boolean>() {
			public Boolean call() {
				// The hint, not the text, carries the current timer value, so its arrival means
				// the screen holds the device's data.
				return "当前:0".equals(String.valueOf(((TextView) m.findViewById(R.id.set_text_1)).getHint()));
			}
		});
		assertEquals("开", text(m, R.id.tv_3_text));
		click(m, R.id.bt_1); // child lock on
		click(m, R.id.rl_3); // screen off
		assertEquals("关", text(m, R.id.tv_3_text));
		waitFor("lock", device(sn, xqDeviceObj.OBJ_childlock, xqDeviceObj.ChildLock_Lock));
		waitFor("screen", device(sn, xqDeviceObj.OBJ_screen, xqDeviceObj.SCREEN_OFF));
		assertTrue(((CompoundButton) m.findViewById(R.id.bt_1)).isChecked());

		type(m, R.id.set_text_1, "13");
		click(m, R.id.set_save_1);
		// 13 is outside 0 to 12, so only a tip appears; 8 is then saved.
		assertEquals("请输入范围在0~12的数字", tip());
		type(m, R.id.set_text_1, "8");
		click(m, R.id.set_save_1);
		type(m, R.id.set_text_2, "3000");
		click(m, R.id.set_save_2);
		// Both saves are awaited after both taps, because the server is polled until each value
		// arrives.
		waitFor("timer", device(sn, xqDeviceObj.OBJ_timer, 8));
		waitFor("filter hours", device(sn, xqDeviceObj.OBJ_filterTimeNum, 3000));
	}

	@Test
	public void lightPowerWhiteBrightnessThenColourScreenSetsColourAndBrightness() throws Exception {
		final String sn = "YT01ZR0030A0001";
		final Activity a = open(LightActivity.class, sn, null);
		// The light starts on in colour mode, and the screen must show that before any key is
		// used.
		waitFor("state", shows(a, R.id.tvText, "状态:开机    模式:彩色"));
		click(a, R.id.ivPower);
		waitFor("off", device(sn, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_CLOSE));
		waitFor("shown off", shows(a, R.id.tvText, "状态:关机"));
		click(a, R.id.ivPower);
		waitFor("on", device(sn, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN));
		click(a, R.id.rlwhite);
		waitFor("white", device(sn, xqDeviceObj.OBJ_lightMode, xqDeviceObj.LightMode_White));
		waitFor("shown white", shows(a, R.id.tvText, "状态:开机    模式:白色"));
		((SeekBar) a.findViewById(R.id.sb)).setProgress(30);
		// Setting the bar's progress in code is enough for the value 30 to be sent.
		waitFor("brightness", device(sn, xqDeviceObj.OBJ_lumWhite, 30));

		click(a, R.id.rllight); // colour mode: the screen opens once the light confirms it
		waitFor("colour", device(sn, xqDeviceObj.OBJ_lightMode, xqDeviceObj.LightMode_RGB));
		waitFor("colour screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent next = stopAndNext(a);
		assertEquals(LightColorActivity.class.getName(), next.getComponent().getClassName());
		final Activity c = open(LightColorActivity.class, sn, next);
		waitFor("colour state", shows(c, R.id.tvText, "状态:开机    模式:彩色"));
		waitFor("first batch", new Callable<Boolean>() { // the screen drops its first send (the shown state)
			public Boolean call() {
				return xqFlag.pressFlag == 0;
			}
		});
		ColorPicker picker = (ColorPicker) c.findViewById(R.id.picker);
		// A point below the picker's centre, at 0.8 of the smaller half-size, so the touch lands
		// inside the picker but away from its centre.
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f + Math.min(x, picker.getHeight() / 2f) * 0.8f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		int colour = picker.getColor();
		// The picked colour must differ from that fixed value so the colour waits below prove a
		// change.
		assertTrue(colour != 0xffff8000);
		((SeekBar) c.findViewById(R.id.seekBar3)).setProgress(50);
		// Channels come from the packed colour by shifts: 0xff336699 gives red 0x33, green 0x66
		// and blue 0x99.
		waitFor("red", device(sn, xqDeviceObj.OBJ_lightRed, colour >> 16 & 0xff));
		waitFor("green", device(sn, xqDeviceObj.OBJ_lightGreen, colour >> 8 & 0xff));
		waitFor("blue", device(sn, xqDeviceObj.OBJ_lightBlue, colour & 0xff));
		waitFor("colour brightness", device(sn, xqDeviceObj.OBJ_lumRGB, 50));
	}

	@Test
	public void multiWaySwitchTogglesWaysAndWifiLedAndRenamesAWay() throws Exception {
		final String sn = "YT01ZR0023A0001";
		// Saved before the screen opens, so the way names can come from this entry, as getLedName
		// reads them.
		save.saveStringData("DeviceList", "[{\"sn\":\"" + sn + "\",\"pname\":\"开关\",\"pnameled1\":\"客厅\",\"pnameled2\":\"餐厅\",\"pnameled3\":\"走廊\"}]");
		final Activity a = open(MbNewActivity.class, sn, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.road3).getVisibility());
		waitFor("state", shows(a, R.id.tvState31, "已关闭"));
		assertEquals("客厅", text(a, R.id.tvText31));
		click(a, R.id.tvicon31);
		click(a, R.id.tvicon33);
		click(a, R.id.wifiled);
		waitFor("way 1", device(sn, xqDeviceObj.OBJ_road1, xqDeviceObj.LED_OPEN));
		waitFor("way 3", device(sn, xqDeviceObj.OBJ_road3, xqDeviceObj.LED_OPEN));
		waitFor("wifi led", device(sn, xqDeviceObj.OBJ_wifiLed, xqDeviceObj.WiFiLed_Off));
		// Way 2 was never tapped, so it must still be closed once ways 1 and 3 have arrived.
		assertEquals(xqDeviceObj.LED_CLOSE, server.get(sn, xqDeviceObj.OBJ_road2));
		waitFor("shown", shows(a, R.id.tvState33, "已开启"));
		assertEquals("已关闭", text(a, R.id.tvState32));

		a.findViewById(R.id.tvText32).performLongClick();
		// A long press on a way's name opens SetNameActivity and stores which way it is and its
		// current name.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SetNameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Pled32", save.getStringData("ControlSetType"));
		assertEquals("餐厅", save.getStringData("ControlLedName"));
	}

	@Test
	public void socketTogglesPowerAndWifiLed() throws Exception {
		final String sn = "YT01ZR0040A0001";
		final Activity a = open(SocketNewActivity.class, sn, null);
		waitFor("state", shows(a, R.id.tvState, "已关闭"));
		click(a, R.id.tvicon);
		waitFor("on", device(sn, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN));
		waitFor("shown", shows(a, R.id.tvState, "已开启"));
		click(a, R.id.wifipic);
		waitFor("wifi led", device(sn, xqDeviceObj.OBJ_wifiLed, xqDeviceObj.WiFiLed_Off));
		click(a, R.id.tvicon); // both within one wait: one command with both
		click(a, R.id.wifipic);
		waitFor("off", device(sn, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_CLOSE));
		// Each value is awaited separately, and each must have flipped back.
		waitFor("wifi led on", device(sn, xqDeviceObj.OBJ_wifiLed, xqDeviceObj.WiFiLed_On));
	}

	@Test
	public void offlineShowsAndRefusesKeysAndTheLinkComesBack() throws Exception {
		final String sn = "YT01ZR0040A0002";
		final Activity a = open(SocketNewActivity.class, sn, null);
		waitFor("online", shows(a, R.id.tvState, "已关闭"));
		// The TCP link stays up; only this device is reported absent, so the screen shows it
		// offline and refuses its key.
		server.setOnline(sn, false); // the device drops off
		waitFor("offline", shows(a, R.id.tvState, "离线"));
		click(a, R.id.tvicon);
		assertEquals("设备离线", tip());
		server.setOnline(sn, true);
		waitFor("back", shows(a, R.id.tvState, "已关闭"));

		// The port is kept so the server can restart on it; the link's setting still names that
		// port.
		int port = server.tcpPort();
		server.stop(); // the server goes away
		waitFor("link lost", new Callable<Boolean>() {
			public Boolean call() {
				return "网络异常,请检查网络".equals(tip());
			}
		});
		click(a, R.id.tvicon);
		// With the link down, the key is refused with the same tip as for an offline device.
		assertEquals("设备离线", tip());
		server.start(port, 0);
		waitFor("link back", new Callable<Boolean>() {
			public Boolean call() {
				// isOutLine turning false shows the link has reconnected.
				return !xqDevice.isOutLine;
			}
		});
		click(a, R.id.tvicon);
		waitFor("on", device(sn, xqDeviceObj.OBJ_state, xqDeviceObj.STATE_OPEN));
	}
}
