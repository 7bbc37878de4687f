/*
 * Drives the settings and share-manager screens after seeding a logged-in account straight into
 * xqDevice and xqSave, without the login screen. setUp starts the account server with ROOT owning
 * SN and opens a silent TCP listener for the device link. It then points xqUpLoadFile's private
 * static upload address at the server by reflection, so avatar uploads land there. The tests cover
 * the voice and vibration switches as the socket control screen obeys them, the avatar pick, crop
 * and upload path, the rows that leave settings, and listing and swiping away shares.
 */
package com.spark.smart;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.device.SocketNewActivity;
import com.spark.http.xqHttpHelper;
import com.spark.pwd.PwdGetCodeActivity;
import com.spark.stub.AccountServer;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqByteSave;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqUpLoadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Settings (SystemSetActivity) and share manager (ShareMangerActivity) against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * ROOT owns SN; FRIEND receives it in the share-manager test.
	 */
	static final String ROOT = "13800000041", FRIEND = "13800000042", SN = "YT01ZR003000041";
	AccountServer server;
	ServerSocket tcp;
	xqSave save;

	@Before
	public void setUp() throws Exception {
		tcp = new ServerSocket(0);// the device server the control screen connects to: accepts and stays silent
		useLocalAddress("lan", tcp.getLocalPort());
		linkToDeviceServer(tcp.getLocalPort());
		server = startAccountServer();
		server.addUser(ROOT, "123456");
		server.addUser(FRIEND, "123456");
		server.addDevice(ROOT, SN, "客厅灯");
		// The screens find the logged-in phone in xqDevice.loginPhone and in the stored LoginPhone
		// and LoginPwd, so setting these takes the place of a login.
		xqDevice.loginPhone = ROOT;
		save = new xqSave(RuntimeEnvironment.getApplication());
		save.saveStringData("LoginPhone", ROOT);
		save.saveStringData("LoginPwd", "123456");
		// uploadUrl is private and static, so reflection sets it with a null target; tearDown does
		// not restore it.
		Field f = xqUpLoadFile.class.getDeclaredField("uploadUrl");
		f.setAccessible(true);
		f.set(null, server.getUploadUrl());
	}

	@After
	public void tearDown() throws Exception {
		closeDeviceLink();
		server.stop();
		tcp.close();
		clearAddressSettings("tcp", "lan");
	}

	static String started(Activity a) {
		// Consumes the next started intent; throws NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps the socket's switch on its control screen; true when the phone vibrated. */
	static boolean socketFeedback() {
		Vibrator vib = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));// an earlier buzz has ended
		// A new control screen for each call, destroyed before returning, so two calls never share
		// one.
		ActivityController<SocketNewActivity> socket = Robolectric.buildActivity(SocketNewActivity.class).setup();
		xqDevice.isOutLine = false;// as when the device answers
		socket.get().findViewById(R.id.tvicon).performClick();
		// Counts only a 100 ms buzz; the one-second idle above has let any earlier buzz end, so it
		// is not counted again.
		boolean buzzed = shadowOf(vib).isVibrating() && shadowOf(vib).getMilliseconds() == 100;
		socket.pause().stop().destroy();
		return buzzed;
	}

	@Test
	public void voiceAndVibrationSwitchesAreSavedAndHonouredByDeviceScreens() {
		SystemSetActivity a = Robolectric.setupActivity(SystemSetActivity.class);
		assertEquals(ROOT, ((TextView) a.findViewById(R.id.tvPhone)).getText().toString());
		// Each click toggles its switch and saves the new state at once.
		a.findViewById(R.id.tvVoice).performClick();
		a.findViewById(R.id.tvZd).performClick();
		assertEquals("YES", save.getStringData("SysVoice"));
		assertEquals("YES", save.getStringData("SysVibrator"));
		assertTrue(socketFeedback());
		a.findViewById(R.id.tvZd).performClick();
		assertEquals("NO", save.getStringData("SysVibrator"));
		// With vibration off the same tap gives no buzz.
		assertTrue(!socketFeedback());
		// a new settings screen shows the stored states
		SystemSetActivity b = Robolectric.setupActivity(SystemSetActivity.class);
		// A new screen reads the switch states back from storage.
		assertTrue(((CompoundButton) b.findViewById(R.id.tvVoice)).isChecked());
		assertTrue(!((CompoundButton) b.findViewById(R.id.tvZd)).isChecked());
	}

	@Test
	public void avatarFromGalleryIsCroppedShownSavedAndUploadedAndCameraCanBeChosen() throws Exception {
		final SystemSetActivity a = Robolectric.setupActivity(SystemSetActivity.class);
		ShadowActivity sa = shadowOf(a);
		// Choosing the gallery starts a pick for result; feeding back an image URI makes the
		// screen ask for a crop with a 250-pixel output.
		a.findViewById(R.id.tvPic).performClick();
		clickDialog("相册");
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(250, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff039df5);
		// The crop reply carries a 250 by 250 bitmap in the "data" extra.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The file is read right after the crop reply, without waiting; these bytes are what the
		// server must hold after the upload.
		byte[] file = Files.readAllBytes(new File(SystemSetActivity.IMAGE_FILE_PATH).toPath());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "上传成功".equals(tip());
			}
		});
		// On success the picture is shown, cached under the phone plus "userIcon", and the update
		// and local times are saved equal and not "NO".
		assertTrue(((ImageView) a.findViewById(R.id.tvPic)).getDrawable() instanceof BitmapDrawable);
		assertTrue(xqByteSave.readObject(a, ROOT + "userIcon").length > 0);
		assertTrue(Arrays.equals(file, server.getFile("icon/" + ROOT + ".png")));
		assertEquals(save.getStringData(ROOT + "iconUpdateTime"), save.getStringData(ROOT + "iconLocalTime"));
		assertNotEquals("NO", save.getStringData(ROOT + "iconLocalTime"));
		server.stop();// the next upload finds no server
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "上传失败".equals(tip());
			}
		});

		// The second picture view also opens the chooser; its camera choice asks for an image
		// capture.
		a.findViewById(R.id.tvPic1).performClick();
		clickDialog("照相");
		ShadowActivity.IntentForResult shot = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
	}

	@Test
	public void shareManagerPasswordAndLogoutRows() {
		SystemSetActivity a = Robolectric.setupActivity(SystemSetActivity.class);
		a.findViewById(R.id.rlShare).performClick();
		assertEquals(ShareMangerActivity.class.getName(), started(a));
		// Changing the password reuses the forgot-password flow, with the phone saved for it.
		a.findViewById(R.id.rlPwd).performClick();
		assertEquals(PwdGetCodeActivity.class.getName(), started(a));
		assertEquals("forget", save.getStringData("whichTurnToSetSec"));
		assertEquals(ROOT, save.getStringData("pwdSetPhone"));
		// Logout asks first; confirming clears the stored password, opens login and finishes
		// settings.
		a.findViewById(R.id.rlExit).performClick();
		assertEquals("确认退出登录?", tip());
		clickDialog("退出");
		assertEquals("", save.getStringData("LoginPwd"));
		assertEquals(LoginActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void listsSharesSwipeDeleteEmptiesListAndNoneShowsMessage() throws Exception {
		// Shares SN from ROOT with FRIEND, so the share manager has one row.
		xqHttpHelper.addShare(FRIEND, SN, ROOT);
		ShareMangerActivity a = Robolectric.setupActivity(ShareMangerActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.listView);
		// The share list comes from the server off the main thread, so the test waits for its
		// single row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getChildCount() == 1;
			}
		});
		View row = lv.getChildAt(0);
		assertEquals(FRIEND, ((TextView) row.findViewById(R.id.tvPhone)).getText().toString());
		assertEquals(SN, ((TextView) row.findViewById(R.id.tvSn)).getText().toString());
		assertEquals("客厅灯", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		// The row's content view is the part that slides; its translation shows how far the menu
		// is open.
		View content = (View) row.findViewById(R.id.tvName).getParent();
		swipe(lv, row, 30);// less than half the 70-pixel menu: it closes again
		assertEquals(0f, content.getTranslationX(), 0.01f);
		// A long drag snaps fully open at the menu's width, a translation of -70 pixels.
		swipe(lv, row, 200);
		assertEquals(-70f, content.getTranslationX(), 0.01f);
		menuItem(row, "删除").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getChildCount() == 0;
			}
		});
		// After the delete the server reports that ROOT shares nothing.
		assertTrue(xqHttpHelper.getRootShareList(ROOT).contains("\"deviceRootShare\":\"no\""));

		// A new share manager with no shares shows a message instead of rows.
		Robolectric.setupActivity(ShareMangerActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "未分享任何设备给他人".equals(tip());
			}
		});
	}
}
