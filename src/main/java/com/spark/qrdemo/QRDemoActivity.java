/*
 * Opens the camera preview on a SurfaceView and decodes QR codes one frame at a time on the main
 * thread. Camera setup needs both the surface and the camera permission, and whichever arrives
 * last calls initCamera. Frames are requested with a one-shot callback, and every result goes
 * through han: a failed decode asks for the next frame and a success returns the text and
 * finishes, so at most one frame is in flight. onPause stops and releases the camera and drops
 * pending messages, and onResume starts it again.
 */
package com.spark.qrdemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.spark.qrdemo.view.Constant;
import com.spark.smart.R;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSetFullView;

import java.util.List;

/**
 * 扫描二维码: 摄像头预览的每一帧交给ZXing解码, 解出后以"resultString"返回给调用者
 */
@SuppressWarnings("deprecation")
public class QRDemoActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final String TAG = "QRDemoActivity";
	/**
	 * Static reference to the live instance; onDestroy clears it only if it still points here, so
	 * a newer instance's value is kept.
	 */
	private static QRDemoActivity mActivity;

	public static QRDemoActivity getQRDemoActivity() {
		return mActivity;
	}

	TextView tvBack;
	SurfaceView surfaceView;
	Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume knows whether to start the
	 * camera now or wait for the callback.
	 */
	boolean hasSurface;
	/**
	 * Read after the focus parameters are applied; decode needs these to interpret the raw frame
	 * bytes.
	 */
	int previewWidth, previewHeight;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	QRCodeReader reader = new QRCodeReader();

	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrdemo);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		mActivity = this;
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		// On Android 6 and later the camera needs a runtime grant; until the grant arrives,
		// initCamera returns early.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// With no surface yet, surfaceCreated will start the camera.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing pending messages first keeps a queued decode or frame request from reaching the
		// camera after release.
		han.removeCallbacksAndMessages(null);
		if (camera != null) {
			// Clears the one-shot callback before stopping so no late frame is delivered.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Retries only if the surface already exists; otherwise surfaceCreated will start the
		// camera.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasSurface) {
			initCamera(surfaceView.getHolder());
		}
	}

	private void initCamera(SurfaceHolder holder) {
		// Returns if a camera is already open, so calls from onResume, surfaceCreated and the
		// permission result open it only once.
		if (camera != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only when the device lists it; otherwise the default mode
			// stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// Rotates only the on-screen preview; frames still arrive unrotated at previewWidth by
			// previewHeight, and decode uses them that way.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// Makes the first frame request through han, the same path a failed decode uses.
			han.sendEmptyMessage(Constant.restart_preview);
		} catch (Exception e) {
			// A failure while opening or setting up releases the camera and leaves camera null, so
			// no preview runs but the screen stays open.
			xqLog.showLog(TAG, "open camera error:" + e);
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Passes the frame bytes to han so decoding runs in handleMessage instead of in the camera
		// callback.
		han.obtainMessage(Constant.decode, data).sendToTarget();
	}

	/** 预览帧为YUV, 其前 width*height 字节即亮度 */
	private void decode(byte[] data) {
		// Uses the whole frame as the scan area, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0,
				previewWidth, previewHeight, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			han.obtainMessage(Constant.decode_succeeded, text).sendToTarget();
		} catch (ReaderException e) {
			// ZXing signals "no code found" with ReaderException subclasses, which turn into a
			// request for the next frame.
			han.sendEmptyMessage(Constant.decode_failed);
		} finally {
			// Reset in finally so the state from one attempt does not carry into the next.
			reader.reset();
		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages, decoding included,
	 * run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.restart_preview:
			case Constant.decode_failed:
				// 再要一帧
				if (camera != null) {
					// One-shot: the camera delivers a single frame and then stops calling back
					// until asked again.
					camera.setOneShotPreviewCallback(QRDemoActivity.this);
				}
				break;
			case Constant.decode:
				decode((byte[]) msg.obj);
				break;
			case Constant.decode_succeeded:
				xqLog.showLog(TAG, "resultString:" + msg.obj);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("resultString", (String) msg.obj);
				setResult(RESULT_OK, resultIntent);
				// finish follows the result at once, and onPause then releases the camera.
				finish();
				break;
			}
		}
	};
}
