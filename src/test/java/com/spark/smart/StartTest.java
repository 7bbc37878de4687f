/*
 * Runs the app's start as Android does: the splash screen and its timed move to login, the
 * location lookup that stores city and address, and the push registration id. Screens are opened
 * through startScreen and collected in screens, so tearDown can destroy them before the server
 * stops. The splash test waits in real time, sleeping 100 ms and idling the main looper each round
 * until the splash starts login. print dumps each screen's visible texts and hints to standard
 * output.
 */
package com.spark.smart;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.spark.SparkApplication;
import com.spark.stub.AccountServer;
import com.spark.xqjava.xqDate;
import com.spark.xqjava.xqSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The start: SparkApplication and the launcher activity as Android runs them (also the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Context context;
	private xqSave save;
	private AccountServer server;
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = startAccountServer();
		context = RuntimeEnvironment.getApplication();
		save = new xqSave(context);
	}

	@After
	public void tearDown() {
		destroyScreens(screens);// ends the splash and login timers
		server.stop();
	}

	@Test
	public void splashRunsOnToLoginWithDateAndCity() throws Exception {
		Activity splash = startScreen(screens, MainActivity.class, null);
		print("启动画面", splash);
		Intent next = waitForStarted(splash, 10000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = startScreen(screens, LoginActivity.class, next);
		print("登录画面", login);
		// In this test no location fix is set, and login shows the date in Chinese form together
		// with 成都.
		assertEquals(xqDate.getChineseData(), ((TextView) login.findViewById(R.id.tvDate)).getText().toString());
		assertEquals("成都", ((TextView) login.findViewById(R.id.tvCity)).getText().toString());
	}

	@Test
	public void locationFixSavesCityAndAddress() throws Exception {
		// A GPS fix and one geocoder result are planted before the splash starts, so the app's
		// location client finds them on its first lookup.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setAddressLine(0, "广东省深圳市福田区");
		// The geocoder is a private field of the app's location client, read by reflection so its
		// Robolectric shadow can return the address.
		Geocoder geocoder = ReflectionHelpers.getField(SparkApplication.mLocationClient, "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		assertEquals("NO", save.getStringData("lastCityTure"));

		startScreen(screens, MainActivity.class, null);
		waitFor(() -> "YES".equals(save.getStringData("lastCityTure")));
		// The trailing 市 and 省 are dropped: 深圳市 is stored as 深圳 and 广东省 as 广东.
		assertEquals("深圳", save.getStringData("lastCity"));
		assertEquals("广东", save.getStringData("lastProvince"));
		assertEquals("广东省深圳市福田区", save.getStringData("lastAddr"));

		address.setLocality("大理白族自治州");// a prefecture, not a 市
		// Resetting the flag and starting the lookup again shows that a locality not ending in 市
		// is stored whole.
		save.saveStringData("lastCityTure", "NO");
		SparkApplication.getApplication().startBaidu();
		waitFor(() -> "YES".equals(save.getStringData("lastCityTure")));
		assertEquals("大理白族自治州", save.getStringData("lastCity"));
	}

	@Test
	public void pushRegistrationIdIsSavedByTheReceiver() {
		startScreen(screens, MainActivity.class, null);
		assertEquals("NO", save.getStringData("SendPushRegIdFalg"));
		// The registration answer arrives within two seconds of idling.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		String regId = save.getStringData("SendPushRegIdFalg");
		assertNotEquals("NO", regId);
		assertEquals(32, regId.length());
	}

	/** Lets the real timers run, handling the main thread's messages, until the activity starts another. */
	static Intent waitForStarted(Activity activity, long millis) throws InterruptedException {
		// The sleep lets the app's timer threads run in real time; idling then runs what they
		// posted to the main thread before the check.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		// assertNotNull on null always fails, so reaching this line fails the test with the
		// message; the return is never reached.
		assertNotNull("no activity started", null);
		return null;
	}

	/** Prints the texts a screen shows, in layout order. */
	static void print(String name, Activity activity) {
		StringBuilder sb = new StringBuilder("== " + name + " (" + activity.getClass().getSimpleName() + ")\n");
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	private static void texts(View view, StringBuilder sb) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Uses the text, or the hint in brackets when the text is empty; a view with neither
			// adds no line.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
			if (text.length() > 0) {
				sb.append("  ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
