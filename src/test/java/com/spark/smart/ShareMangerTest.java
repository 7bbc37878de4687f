package com.spark.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.http.xqHttpHelper;
import com.spark.stub.AccountServer;
import com.spark.tcpandudp.xqDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Share manager (ShareMangerActivity) against the account server stand-in; the swipe menu it uses. */
@RunWith(RobolectricTestRunner.class)
public class ShareMangerTest {
	static final String ROOT = "13800000041", FRIEND = "13800000042", SN = "YT01ZR003000041";
	AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = new AccountServer(0);
		server.start();
		xqHttpHelper.URL_HEAD = server.getBase();
		server.addUser(ROOT, "123456");
		server.addUser(FRIEND, "123456");
		server.addDevice(ROOT, SN, "客厅灯");
		xqDevice.loginPhone = ROOT;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 300 && !c.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.call());
	}

	static String tip() {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null ? null : d.findViewById(R.id.txt_msg);
		return v == null || !d.isShowing() ? null : ((TextView) v).getText().toString();
	}

	/** Drags row (a child of lv) leftwards by dx pixels, as a finger would. */
	static void swipe(ListView lv, View row, int dx) {
		float x = lv.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - dx, y, 0));
	}

	/** The menu item titled text in row, asserting the swipe has moved it fully into view. */
	static View menuItem(View row, String text) {
		ArrayList<View> found = new ArrayList<View>();
		row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View item = found.get(0);
		assertEquals(0f, ((View) item.getParent()).getTranslationX(), 0.01f);
		return item;
	}

	@Test
	public void listsSharesSwipeDeleteEmptiesListAndNoneShowsMessage() throws Exception {
		xqHttpHelper.addShare(FRIEND, SN, ROOT);
		ShareMangerActivity a = Robolectric.setupActivity(ShareMangerActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getChildCount() == 1;
			}
		});
		View row = lv.getChildAt(0);
		assertEquals(FRIEND, ((TextView) row.findViewById(R.id.tvPhone)).getText().toString());
		assertEquals(SN, ((TextView) row.findViewById(R.id.tvSn)).getText().toString());
		assertEquals("客厅灯", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		View content = (View) row.findViewById(R.id.tvName).getParent();
		swipe(lv, row, 30);// less than half the 70-pixel menu: it closes again
		assertEquals(0f, content.getTranslationX(), 0.01f);
		swipe(lv, row, 200);
		assertEquals(-70f, content.getTranslationX(), 0.01f);
		menuItem(row, "删除").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getChildCount() == 0;
			}
		});
		assertTrue(xqHttpHelper.getRootShareList(ROOT).contains("\"deviceRootShare\":\"no\""));

		Robolectric.setupActivity(ShareMangerActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "未分享任何设备给他人".equals(tip());
			}
		});
	}
}
