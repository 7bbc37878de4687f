/*
 * Runs the splash update check, login, registration and password reset screens under Robolectric
 * against an AccountServer started fresh for each test with one user. Screens opened through
 * startScreen are collected in screens and destroyed in tearDown before the server stops. The
 * tests check what the server and the xqSave preferences hold after the screens have talked to the
 * server. One test points the app at a recording HttpServer instead, to inspect the raw login
 * request.
 */
package com.spark.smart;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.spark.http.xqHttpHelper;
import com.spark.pwd.PwdGetCodeActivity;
import com.spark.stub.AccountServer;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqPictureSave;
import com.spark.xqjava.xqSave;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Splash update check, login, register and forgotten password against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static final String PHONE = "13800000000";
	AccountServer server;
	xqSave save;
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = startAccountServer();
		server.addUser(PHONE, "123456");
		save = new xqSave(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		destroyScreens(screens);// ends the splash and login timers
		server.stop();
	}

	@Test
	public void newerServerVersionAsksToUpdateAndCancelGoesToLogin() throws Exception {
		// The server announces another app version, so the splash asks whether to update.
		server.setApp(2, "1.1");
		final Activity splash = startScreen(screens, MainActivity.class, null);
		waitFor(() -> "是否更新最新软件?".equals(tip()));
		// By the time the dialog shows, the splash has saved the package URL and a device type
		// list.
		assertEquals(server.getBase() + "/files/smart.apk", save.getStringData("appUrl"));
		assertTrue(save.getStringData("type").contains("YT01ZR0010"));
		Thread.sleep(3500); // past the splash timer: the dialog holds the splash
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing starts while the dialog is up; cancelling it opens LoginActivity.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateDownloadsThePackageAndAsksToInstallIt() throws Exception {
		server.setApp(2, "1.1");
		final Activity splash = startScreen(screens, MainActivity.class, null);
		waitFor(() -> "是否更新最新软件?".equals(tip()));
		// Confirming downloads the package: the install intent carries the APK MIME type and
		// points at a file with the same bytes the server serves.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.getFile("smart.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		waitFor(() -> save.getStringData("SYSImageTime").equals(save.getStringData("LocalSYSImageTime"))); // banners saved
	}

	@Test
	public void loginOpensDeviceListAndKeepsIconKeysUnderTheNewPhone() throws Exception {
		// Another phone is saved beforehand, so the test shows that login replaces it.
		save.saveStringData("LoginPhone", "13900000009");
		server.addDevice(PHONE, "YT01ZR001001000", "客厅");
		final Activity login = startScreen(screens, LoginActivity.class, null);
		type(login, R.id.etPhone, PHONE);
		type(login, R.id.etPwd, "123456");
		click(login, R.id.tvLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(DeviceMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PHONE, save.getStringData("LoginPhone"));
		assertTrue(save.getStringData("DeviceList").contains("YT01ZR001001000"));
		// The icon URL is stored under a key built from the newly logged-in phone.
		assertEquals(server.getBase() + "/files/icon/" + PHONE + ".png", save.getStringData(PHONE + "iconUrl"));
	}

	@Test
	public void firstStartLogsInWithTheSavedAccount() throws Exception {
		// Saved credentials plus FristGotoApp set to YES make the login screen log in without any
		// typing.
		save.saveStringData("LoginPhone", PHONE);
		save.saveStringData("LoginPwd", "123456");
		save.saveStringData("FristGotoApp", "YES");
		final Activity login = startScreen(screens, LoginActivity.class, null);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(DeviceMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() throws Exception {
		Activity login = startScreen(screens, LoginActivity.class, null);
		type(login, R.id.etPhone, PHONE);
		type(login, R.id.etPwd, "654321");
		click(login, R.id.tvLogin);
		waitFor(() -> "密码错误".equals(tip()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void badPhoneOrShortPasswordIsRefusedBeforeSending() {
		Activity login = startScreen(screens, LoginActivity.class, null);
		// Ten digits, one short of a phone number.
		type(login, R.id.etPhone, "1380000000");
		type(login, R.id.etPwd, "123456");
		click(login, R.id.tvLogin);
		assertEquals("请输入11位手机号码", tip());
		type(login, R.id.etPhone, PHONE);
		type(login, R.id.etPwd, "12345");
		click(login, R.id.tvLogin);
		assertEquals("请输入至少6位的密码", tip());
		// LoginPhone still reads NO, so neither refused attempt stored the phone.
		assertEquals("NO", save.getStringData("LoginPhone"));
	}

	/** Goes through both steps of PwdGetCodeActivity, started from the login screen's link. */
	Activity codeAndPassword(int link, String phone, String password) throws Exception {
		// The link chooses the flow, tvSubmit for registering and tvForgetPwd for a reset; the
		// phone typed on the login screen carries over to PwdGetCodeActivity.
		Activity login = startScreen(screens, LoginActivity.class, null);
		type(login, R.id.etPhone, phone);
		click(login, link);
		Intent start = shadowOf(login).getNextStartedActivity();
		assertEquals(PwdGetCodeActivity.class.getName(), start.getComponent().getClassName());
		final Activity pwd = Robolectric.buildActivity(PwdGetCodeActivity.class, start).setup().get();
		assertEquals(phone, text(pwd, R.id.etPhone));
		click(pwd, R.id.tvGetCode);
		waitFor(() -> "验证码已发送".equals(tip()));
		// A code sure to differ from the server's: 000001 if the server issued 000000, else
		// 000000.
		type(pwd, R.id.etCode, "000000".equals(server.getCode(phone)) ? "000001" : "000000");
		click(pwd, R.id.tvSure);
		assertEquals("验证码错误", tip());
		// The server's real code passes and moves on to the password step.
		type(pwd, R.id.etCode, server.getCode(phone));
		click(pwd, R.id.tvSure);
		type(pwd, R.id.etPwd1, password);
		type(pwd, R.id.etPwd2, password);
		// Returns right after saving, so each caller waits for its own outcome.
		click(pwd, R.id.tvSave);
		return pwd;
	}

	@Test
	public void registerThroughCodeAndPassword() throws Exception {
		String phone = "13700000000";
		// Registering finishes the screen, stores the password on the server and the phone
		// locally.
		final Activity pwd = codeAndPassword(R.id.tvSubmit, phone, "abcdef");
		waitFor(() -> pwd.isFinishing());
		assertEquals("abcdef", server.getPassword(phone));
		assertEquals(phone, save.getStringData("LoginPhone"));
	}

	@Test
	public void forgottenPasswordSetsTheNewOneAndOpensDeviceList() throws Exception {
		save.saveStringData("LoginPhone", "13900000009");
		final Activity pwd = codeAndPassword(R.id.tvForgetPwd, PHONE, "newpass");
		waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
		assertEquals(DeviceMainActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
		assertEquals("newpass", server.getPassword(PHONE));
		// The icon update time for this phone no longer reads NO, so it was set during the reset.
		assertNotEquals("NO", save.getStringData(PHONE + "iconUpdateTime"));
	}

	@Test
	public void registeringATakenPhoneIsRefused() throws Exception {
		// whichTurnToSetSec picks the register flow when the screen is opened directly; later the
		// reset flow is picked with forget.
		save.saveStringData("whichTurnToSetSec", "submit");
		Activity pwd = Robolectric.buildActivity(PwdGetCodeActivity.class).setup().get();
		type(pwd, R.id.etPhone, PHONE);
		click(pwd, R.id.tvGetCode);
		waitFor(() -> "该手机号已注册".equals(tip()));
		// No code was issued for a phone that is already registered.
		assertNull(server.getCode(PHONE));
	}

	@Test
	public void loginSendsThePasswordInTheRequestBodyNotTheAddress() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// Records each request's path and body and always answers with a wrong-password reply, so
		// the login stops after one request.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", ex -> {
			Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
			seen.add(ex.getRequestURI() + " " + (body.hasNext() ? body.next() : ""));
			byte[] reply = "{\"result\":0,\"msg\":\"密码错误\"}".getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		recorder.start();
		// URL_HEAD is static; pointing it here sends the app's requests to the recorder.
		xqHttpHelper.URL_HEAD = "http://127.0.0.1:" + recorder.getAddress().getPort();
		try {
			Activity login = startScreen(screens, LoginActivity.class, null);
			type(login, R.id.etPhone, PHONE);
			type(login, R.id.etPwd, "123456");
			click(login, R.id.tvLogin);
			waitFor(() -> "密码错误".equals(tip()));
		} finally {
			recorder.stop(0);
		}
		// The path is followed directly by a space, so it carries no query, and the body starts
		// with the login fields including the password; the message shows what was seen.
		assertTrue(seen.get(0), seen.get(0).startsWith("/api/account.php cmd=login&phone=" + PHONE + "&pwd=123456&"));
	}

	@Test
	public void registeringWithTheServerDownShowsTheNetworkError() throws Exception {
		// abc is too short, so saving is refused locally before the server goes down.
		final Activity pwd = codeAndPassword(R.id.tvSubmit, "13700000000", "abc");
		assertEquals("请输入至少6位的密码", tip());
		server.stop();
		type(pwd, R.id.etPwd1, "abcdef");
		type(pwd, R.id.etPwd2, "abcdef");
		click(pwd, R.id.tvSave);
		waitFor(() -> "网络异常".equals(tip()));
		// After dismissing the error dialog, the forget flow's code request also meets the stopped
		// server.
		clickDialog("确定");
		save.saveStringData("whichTurnToSetSec", "forget");
		Activity forget = Robolectric.buildActivity(PwdGetCodeActivity.class).setup().get();
		type(forget, R.id.etPhone, PHONE);
		click(forget, R.id.tvGetCode);
		waitFor(() -> "网络异常".equals(tip()));
	}

	@Test
	public void picturesTheServerDoesNotHaveEndInADownloadFailure() throws Exception {
		final List<Integer> got = new ArrayList<Integer>();
		// Collects the what of every message posted to this handler on the main looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		String gone = server.getBase() + "/files/gone.png";
		// One banner entry whose file the server does not have.
		save.saveStringData("SYSImage", "[{\"url\":\"" + gone + "\",\"imageName\":\"gone.png\",\"imageAddr\":\"" + gone + "\"}]");
		save.saveStringData("SYSImageTime", "20260101");
		xqPictureSave pictures = new xqPictureSave(RuntimeEnvironment.getApplication(), handler);
		// The banner download and the icon download both report to handler; the test waits for two
		// messages.
		pictures.downLoadAndSave();
		pictures.downLoadImage1(gone, PHONE + "userIcon");
		waitFor(() -> got.size() == 2);
		// A short pause and an idle let any later message arrive, so exactly two failure codes are
		// expected.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(xqConst.ImageDownLoadFail, xqConst.ImageDownLoadFail), got);
		// The failed banner left no file under the folder named by SYSImageTime.
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "appSpark/20260101/gone.png").exists());
	}
}
