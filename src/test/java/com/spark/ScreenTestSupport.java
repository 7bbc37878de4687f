package com.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.http.xqHttpHelper;
import com.spark.smart.R;
import com.spark.stub.AccountServer;
import com.spark.tcpandudp.xqTcp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the screen tests share: stand-in servers and settings, waiting, dialogs, typing and taps. */
public class ScreenTestSupport {

	/** An account server stand-in on a free port, which the app's HTTP calls go to. */
	public static AccountServer startAccountServer() throws Exception {
		AccountServer server = new AccountServer(0);
		server.start();
		xqHttpHelper.URL_HEAD = server.getBase();
		return server;
	}

	/** Points the setting spark.link.host/port at this machine's port. */
	public static void useLocalAddress(String link, int port) {
		System.setProperty("spark." + link + ".host", "127.0.0.1");
		System.setProperty("spark." + link + ".port", String.valueOf(port));
	}

	/** The app's device link (xqTcp) goes to port: a new link, made with this setting. */
	public static void linkToDeviceServer(int port) {
		useLocalAddress("tcp", port);
		ReflectionHelpers.setStaticField(xqTcp.class, "tTcp", null);
	}

	/** Builds and starts screen k (intent may be null), kept in screens for destroyScreens. */
	public static <T extends Activity> T startScreen(List<ActivityController<?>> screens, Class<T> k, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(k, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Ends the screens, and with them their timers. */
	public static void destroyScreens(List<ActivityController<?>> screens) {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	public static void closeDeviceLink() {
		xqTcp.getTcp().mHandler = null;
		xqTcp.getTcp().close();
	}

	/** Clears the settings spark.link.host/port of each link. */
	public static void clearAddressSettings(String... links) {
		for (String link : links) {
			System.clearProperty("spark." + link + ".host");
			System.clearProperty("spark." + link + ".port");
		}
	}

	/**
	 * Lets the timers, links and the main looper run until the condition holds (20 s at most). The sleep
	 * comes after the idle, so what the idle sent has had time to come back before the next look.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(what, condition.call());
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(null, condition);
	}

	/** The message of the tip (xqTip) on show, or null. */
	public static String tip() {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null ? null : d.findViewById(R.id.txt_msg);
		return v == null || !d.isShowing() ? null : ((TextView) v).getText().toString();
	}

	/** Taps the button titled text on the latest dialog. */
	public static void clickDialog(String text) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) {
				v.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags row (a child of lv) leftwards by dx pixels, as a finger would. */
	public static void swipe(ListView lv, View row, int dx) {
		float x = lv.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - dx, y, 0));
	}

	/** The swipe menu's item titled text in row, asserting the swipe has moved it fully into view. */
	public static View menuItem(View row, String text) {
		ArrayList<View> found = new ArrayList<View>();
		row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View item = found.get(0);
		assertEquals(0f, ((View) item.getParent()).getTranslationX(), 0.01f);
		return item;
	}
}
