/*
 * Runs a smart-connection Wi-Fi setup session through ElianNative, which sends the current SSID,
 * the typed password and a fixed prefix. It also listens on UDP and marks the TCP link as busy
 * with this screen. All events meet in one Handler: one-second timer ticks, success and failure
 * reports from the network and HTTP threads, and confirm presses on the tip dialogs. A tick keeps
 * the progress dialog moving and gives up after two minutes. The field whitch records which tip is
 * showing, so a confirm press knows whether to finish, stay or return to the main device screen.
 * onStart points the TCP handler here, logs in with the saved serial, clears any old session,
 * starts the timer and fills in the SSID and saved password.
 */
package com.spark.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;
import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.DeviceMainActivity;
import com.spark.smart.R;
import com.spark.tcpandudp.xqCmd;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqTcp;
import com.spark.tcpandudp.xqUdp;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.Timer;
import java.util.TimerTask;

public class MTKActivity extends Activity {
	private final String TAG = "MTKActivity";

	/**
	 * Stays null when the native library fails to load, which is why stopSmart checks it.
	 */
	ElianNative elian;
	EditText mEditSSID, mEditPassword;
	CheckBox mCheckBox;
	xqSave mSave;
	Context mContext;
	xqHttpThread httpThread;
	TextView tvBack, tvSure,tvTitle;

	/**
	 * True only from a tvSure press until stopSmart, and TimeTick messages are ignored while it is
	 * false.
	 */
	boolean startConfig;
	xqDialog mxqDialog;
	int timeTick;
	/**
	 * Counted in timer ticks, and ticks are one second apart, so this is a two-minute limit.
	 */
	private final int MAX_PROGRESS = 2 * 60;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// When the stored AddNewDevice flag is "old", the device is already bound and only a
			// confirmation is shown. Otherwise httpThread registers it, and its result comes back
			// here as AddDeviceSuccess or AddDeviceFail.
			case xqConst.SmartLinkSuccess:
				xqLog.showLog(TAG, "配置用时:" + timeTick);
				stopSmart();

				if (mSave.getStringData("AddNewDevice")
						.equals("old")) {
					// Value 2 makes the tip's confirm press jump back to the main device screen.
					whitch = 2;
					xqTip.show(mContext, handler, "设备Wi-Fi配置成功");
					return;
				}
				httpThread.add(xqDevice.loginPhone, xqDevice.loginPwd,
						xqDevice.smartlinkGetSn);
				break;
			case xqConst.AddDeviceFail:
				whitch = 2;
				xqTip.show(mContext, handler, httpThread.deviceMsg);
				break;
			case xqConst.AddDeviceSuccess:
				whitch = 2;
				xqTip.show(mContext, handler, "设备添加成功");
				break;
			case xqConst.TimeTick:
				if (!startConfig)
					break;
				timeTick += 1;
				// For example, tick 60 shows 60*100/120 = 50%, and tick 121 passes the limit, so
				// the session stops and reports failure.
				if (timeTick > MAX_PROGRESS) {
					stopSmart();
					xqTip.show(mContext, "配置失败，请检查Wi-Fi密码是否正确");
					break;
				} else
					mxqDialog.setProcess(timeTick * 100 / MAX_PROGRESS + "%");
				// Every tenth tick resends the smartlink and heartbeat commands for the saved
				// serial.
				if (timeTick % 10 == 0) {
					xqCmd.smartlink();
					xqCmd.heart(xqDevice.deviceSn);
				}
				break;
			case xqConst.DismissDialog:
				stopSmart();
				break;
			case xqConst.DialogPressSure:
				// whitch 0 is the connect-to-Wi-Fi prompt, which closes the screen only if Wi-Fi
				// is still missing. 1 is the library-load failure, and 2 is a finished session.
				if (whitch == 0) {
					if (!xqNetworkCheck.getWiFiInfomation(mContext))
						finish();// 连接Wi-Fi
				} else if (whitch == 1) {
					finish();// 不能导入library
				} else if (whitch == 2) {
					// 退出主界面
					xqActivityList.exit();
					Intent intent = new Intent(mContext, DeviceMainActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Returns every piece of session state to idle and drops the dialog reference, so calling it
	 * twice does no harm.
	 */
	private void stopSmart() {
		xqLog.showLog(TAG, "停止配置");
		startConfig = false;
		timeTick = 0;
		if (elian != null)
			elian.StopSmartConnection();
		xqTcp.getTcp().isSmartLinkActivity = false;
		xqUdp.getUdp().stop();
		if (mxqDialog != null) {
			mxqDialog.dismiss();
			mxqDialog = null;
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mtk);
		xqLog.showLog(TAG, "onCreate");
		xqSetFullView.set(this);
		mSave = new xqSave(this);
		mContext = this;
		viewInit();
		startConfig = false;

		boolean result = ElianNative.LoadLib();
		if (!result) {
			whitch = 1;
			xqTip.show(mContext, handler, "不能导入 smartlink lib");
		} else {
			elian = new ElianNative();
			// Clears any smart connection the native side may still be running before a new
			// session can start.
			elian.StopSmartConnection();
			httpThread = new xqHttpThread(this, handler);
		}
	}

	private void viewInit() {
		mEditSSID = (EditText) findViewById(R.id.mEditSSID);
		mEditPassword = (EditText) findViewById(R.id.mEditPassword);
		mEditSSID.setEnabled(false);

		mCheckBox = (CheckBox) findViewById(R.id.CheckBox);
		mCheckBox.setOnCheckedChangeListener(mShowPaswordListener);

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvSure = (TextView) findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("MTK配置设备");
	}

	int whitch;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvSure: {
				if (!xqNetworkCheck.getWiFiInfomation(mContext)) {
					whitch = 0;
					xqTip.show(mContext, handler, "请连接Wi-Fi");
					break;
				}
				xqWiFi.PWD = mEditPassword.getText().toString();
				// Stored under "SSID:" plus the network name, so onStart can refill the password
				// the next time this network is used.
				mSave.saveStringData("SSID:" + xqWiFi.SSID, xqWiFi.PWD);
				String smartPrefix = "SPARK";
				startConfig = true;
				mxqDialog = new xqDialog(mContext, handler);
				mxqDialog.startDialog();
				mxqDialog.setCancelable(false);
				mxqDialog.setCanceledOnTouchOutside(false);
				mxqDialog.setCancelView(true);
				mxqDialog.setMessage("正在配置", false);
				mxqDialog.setProcess(timeTick % 100 + "%");
				// Reset after the dialog is shown, so the first tick displays 1*100/120 = 0%
				// through integer division.
				timeTick = 0;

				xqLog.showLog(TAG, "Smart connection with : ssid =" + xqWiFi.SSID
						+ "-mode:"
						+ xqWiFi.mAuthMode);
				// The connection must be initialised before StartSmartConnection is called.
				elian.InitSmartConnection(null, 1, 1);
				elian.StartSmartConnection(xqWiFi.SSID, xqWiFi.PWD, smartPrefix);

				// Both are undone by stopSmart, so they stay paired with startConfig.
				xqUdp.getUdp().start(handler);
				xqTcp.getTcp().isSmartLinkActivity = true;
			}
				break;
			}
		}
	};

	CompoundButton.OnCheckedChangeListener mShowPaswordListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mEditPassword.requestFocus();
			} else {
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mEditPassword.requestFocus();
			}
		}
	};

	Timer mTimer;

	/**
	 * Keeps only one timer: a call made while one exists does nothing. After fristDelay ms, and
	 * then every delay ms, it posts message num to mHandler from the timer thread.
	 */
	public void addTime(int fristDelay, int delay,
			final Handler mHandler, final int num) {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(num);
				}
			}, fristDelay, delay);
		}
	}

	/**
	 * Setting the timer to null lets the next onStart create a new one through addTime.
	 */
	public void stoptime() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		xqTcp.getTcp().mHandler = handler;
		xqDevice.deviceSn = mSave.getStringData("AddDeviceSn");
		xqLog.showLog(TAG, "开始配置:" + xqDevice.deviceSn);
		xqCmd.Login(xqDevice.deviceSn);
		stopSmart();
		addTime(1000, 1000, handler, xqConst.TimeTick);

		if (!xqNetworkCheck.getWiFiInfomation(mContext)) {
			whitch = 0;
			xqTip.show(mContext, handler, "请连接Wi-Fi");
		} else {
			mEditSSID.setText(xqWiFi.SSID);
			// A stored value of "NO" is shown as an empty password.
			xqWiFi.PWD = mSave.getStringData("SSID:" + xqWiFi.SSID);
			if (xqWiFi.PWD.equals("NO"))
				xqWiFi.PWD = "";
			mEditPassword.setText(xqWiFi.PWD);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stoptime();
		xqTcp.getTcp().isSmartLinkActivity = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		stoptime();
		if (startConfig)
			stopSmart();
	}
}
