/*
 * Checks the share branch of the add-device screen. A code read from a built camera frame adds
 * another user's device to the shared list, while an expired code or a code for one's own device
 * is refused with a tip. The AccountServer holds two users with one device each. The local
 * DeviceList holds the logged-in user's own device, which getUser loads before the screen starts.
 */
package com.spark.deviceadd;

import static com.spark.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.spark.qrdemo.QRDemoActivity;
import com.spark.qrdemo.view.ConstantActivity;
import com.spark.smart.R;
import com.spark.stub.AccountServer;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqEnCoded;
import com.spark.xqjava.xqGetDeviceFromJson;
import com.spark.xqjava.xqSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddShareDeviceTest {
	/**
	 * ROOT owns SN on the account server; ME is the logged-in user and owns MINE.
	 */
	static final String ROOT = "13800000001", ME = "13900000002";
	static final String SN = "YT01ZR004000001", MINE = "YT01ZR003000002";
	AccountServer server;
	AddNewDevice a;

	@Before
	public void setUp() throws Exception {
		server = startAccountServer();
		server.addUser(ROOT, "123456");
		server.addUser(ME, "123456");
		server.addDevice(ROOT, SN, "插座");
		server.addDevice(ME, MINE, "灯");
		xqSave save = new xqSave(RuntimeEnvironment.getApplication());
		// "share" selects the screen's share mode, which the title check below confirms.
		save.saveStringData("AddDeviceType", "share");
		save.saveStringData("DeviceList", "[{\"sn\":\"" + MINE + "\",\"pname\":\"灯\"}]");
		xqDevice.loginPhone = ME;
		// Leaves xqDataBase holding MINE as one of the user's own devices when the screen starts.
		xqGetDeviceFromJson.getUser(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		a = Robolectric.setupActivity(AddNewDevice.class);
		assertEquals("添加分享设备", ((TextView) a.findViewById(R.id.tvTitleName)).getText().toString());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** a preview frame (NV21) whose luminance shows the QR code of text */
	static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 is a w×h luminance plane followed by w×h/2 interleaved chroma bytes; 0x80 leaves
		// the chroma neutral.
		byte[] yuv = new byte[w * h * 3 / 2];
		Arrays.fill(yuv, (byte) 0x80);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The h×h code is centred horizontally: at 640×480, columns 80 to 559 carry it,
				// with dark modules at luminance 0 and the rest at 0xff.
				int qx = x - (w - h) / 2;
				yuv[y * w + x] = (byte) (qx >= 0 && qx < h && m.get(qx, y) ? 0 : 0xff);
			}
		}
		return yuv;
	}

	@Test
	public void scannedCodeAddsSharedDevice() throws Exception {
		a.findViewById(R.id.tvQrd).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(QRDemoActivity.class.getName(), scan.intent.getComponent().getClassName());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Built from the intent the add screen started, after the camera permission is granted.
		QRDemoActivity q = Robolectric.buildActivity(QRDemoActivity.class, scan.intent).setup().get();
		assertSame(q, ConstantActivity.getActivity());
		SurfaceView sv = (SurfaceView) q.findViewById(R.id.preview_view);
		// Each registered surface callback is called directly to report the surface as created,
		// and after that the scanner's camera field is read.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// camera is a private field, read by reflection so preview frames can be fed to it.
		Field f = QRDemoActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(q);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		shadowOf(Looper.getMainLooper()).idle();
		// A frame with no code in it leaves the scanner open.
		assertFalse(q.isFinishing());
		String code = xqEnCoded.enCodedData(ROOT, SN);
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());

		// Passes the scanner's result intent back to the add screen as its activity result.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(q).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, ((EditText) a.findViewById(R.id.etSn)).getText().toString());
		a.findViewById(R.id.tvSure).performClick();
		waitFor(() -> "分享设备添加成功".equals(tip()));
		// Reloading shows the device was saved under ShareDeviceList, the list getUser tags
		// "other".
		xqGetDeviceFromJson.getUser(a, new Handler(Looper.getMainLooper()));
		assertEquals(SN, xqDataBase.listItemOther.get(0).get("tvSn"));
		assertEquals("other", xqDataBase.listItemOther.get(0).get("root"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void typedCodeOlderThanFiveMinutesOrForOwnDeviceIsRefused() throws Exception {
		StringBuilder old = new StringBuilder();
		for (char c : ("2020-01-01 00:00:00" + ROOT + SN).toCharArray()) {
			// Each character becomes two lowercase hex digits, which builds a code with an old
			// timestamp by hand.
			old.append(String.format("%02x", (int) c));
		}
		EditText et = (EditText) a.findViewById(R.id.etSn);
		et.setText(old);
		a.findViewById(R.id.tvSure).performClick();
		assertEquals("该二维码已失效", tip());

		et.setText(xqEnCoded.enCodedData(ME, MINE));
		a.findViewById(R.id.tvSure).performClick();
		assertEquals("该设备已经存在", tip());
		// After 200 ms and an idle the tip is unchanged, so no later reply replaces it.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该设备已经存在", tip());
	}
}
