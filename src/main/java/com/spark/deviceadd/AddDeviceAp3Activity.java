/*
 * Runs the step of access-point device setup where the phone is already on the device's own Wi-Fi:
 * it sends the router SSID and password, an SN, or a scan request to the device as UDP frames, and
 * tracks replies and timeouts. All replies and a one-second tick reach the single Handler `han`,
 * which changes the shared flags, counters and progress dialog. Each send sets a flag that the
 * tick then watches. `onStart` must hand `han` to the UDP singleton before any reply can arrive,
 * and the timer started in `onCreate` is cancelled in `onDestroy`.
 */
package com.spark.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.tcpandudp.xqUdpDevice;
import com.spark.wifilist.WiFiListObj;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceAp3Activity extends Activity {
	private final String TAG = "AddDeviceAp3Activity";
	Context mContext;
	xqSave mSave;

	EditText mWifissid;
	EditText mWifipwd;
	EditText mSn;
	TextView tvBack;
	TextView tvSure;
	TextView tvSNset;
	TextView tvScan;
	TextView iconroute;

	String myssid;
	String myssidpwd;
	String mysn;
	String myphone;
	String mypwd;
	RelativeLayout rlsetsn;

	/**
	 * Each flag is 0 or 1 and enables one per-tick task in `han`. Every path that ends a task
	 * (success, failure, timeout or `DismissDialog`) sets its flag back to 0.
	 */
	int sendWiFiFlag = 0;
	int sendWiFiTime = 0;
	int sendSNFlag = 0;
	int sendSNTime = 0;
	int sendConnectWiFiFlag = 0;
	int wifiNum;
	int timeTick = 0;
	boolean isShow;

	/**
	 * Stops `AddDeviceAp4Activity` from being started twice when the success reply arrives more
	 * than once. It is cleared in `onStart` and on each new send.
	 */
	boolean gotoDevice4 = false;
	Timer timer;
	xqDialog mxqDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddeviceap3);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		mContext = AddDeviceAp3Activity.this;
		mSave = new xqSave(AddDeviceAp3Activity.this);
		isShow = false;

		// Posts `xqConst.TimeTick` to `han` every second, starting after one second. That drives
		// every timeout below.
		addTime(1000, 1000, han, xqConst.TimeTick);

		viewInit();

		xqActivityList.list.add(this);
	}

	private void viewInit() {
		myssid = mSave.getStringData("Apsetssid");
		myssidpwd = mSave.getStringData(myssid + "Apsetssidpwd");
		myphone = mSave.getStringData("LoginPhone");
		mypwd = mSave.getStringData("LoginPwd");
		mysn = mSave.getStringData("ApsetSN");
		// A stored value of "NO" is treated as unset and shown as an empty field.
		if (myssid.equals("NO")) {
			myssid = "";
		}
		if (myssidpwd.equals("NO")) {
			myssidpwd = "";
		}
		if (mysn.equals("NO")) {
			mysn = "";
		}

		iconroute = (TextView) findViewById(R.id.iconroute);
		iconroute.setOnClickListener(listener);

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);

		tvSure = (TextView) findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);

		tvScan = (TextView) findViewById(R.id.tvScan);
		tvScan.setOnClickListener(listener);

		mWifissid = (EditText) findViewById(R.id.mWifissid);
		mWifipwd = (EditText) findViewById(R.id.mWifipwd);
		mSn = (EditText) findViewById(R.id.mSn);

		tvSNset = (TextView) findViewById(R.id.tvSNset);
		tvSNset.setOnClickListener(listener);

		rlsetsn = (RelativeLayout) findViewById(R.id.rlsetsn);

		mWifissid.setText(myssid);
		mWifipwd.setText(myssidpwd);
		mSn.setText(mysn);
		rlsetsn.setVisibility(View.GONE);
	}

	/**
	 * Handles the result of `SsidListActivity`, which is started with request code 1. A null
	 * Intent means the user backed out, so the SSID is left unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			xqLog.showLog(TAG, "点击的返回");
			return;
		}
		Bundle bu = data.getExtras();
		switch (requestCode) {
		case 1:
			myssid = bu.getString("resultString");
			// The fields are filled through message 17, so the saved password for the chosen SSID
			// is looked up there.
			han.sendEmptyMessage(17);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles UDP replies and timer ticks on the thread that created this Handler. Every case
	 * reads or writes the same flags and `mxqDialog` as the click listener, so none of this needs
	 * locking.
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				mWifissid.setText(myssid);
				// Passwords are stored per SSID under the key SSID + "Apsetssidpwd", so picking a
				// known network brings back its password.
				myssidpwd = mSave.getStringData(myssid + "Apsetssidpwd");
				if (myssidpwd.equals("NO")) {
					myssidpwd = "";
				}
				mWifipwd.setText(myssidpwd);
				break;
			case 34:
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				sendWiFiFlag = 0;
				sendConnectWiFiFlag = 0;
				xqTip.show(mContext,"发送失败,请重新发送");
				break;
			case 136:
				sendWiFiFlag = 0;
				sendWiFiTime = 0;
				if (mxqDialog != null) {
					mxqDialog.setMessage("设备正在连接Wi-Fi", false);
				}
				break;
			case 137:
				sendSNFlag = 0;
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				xqTip.show(mContext,"SN设置成功");
				break;
			case 138:
				// The list is opened only while the scan dialog is still showing, so a reply that
				// comes after a timeout or dismissal is ignored.
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
					Intent in = new Intent(AddDeviceAp3Activity.this, SsidListActivity.class);
					startActivityForResult(in, 1);
				}
				break;
			case 144:
				//配网成功
				sendConnectWiFiFlag = 0;
				// Sends the 0x09 frame to the device before leaving this screen.
				setWiFiTurn();
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				sendWiFiFlag = 0;
				sendConnectWiFiFlag = 0;
				sendSNFlag = 0;
				if (!gotoDevice4) {
					gotoDevice4 = true;
					xqLog.showLog(TAG, "配置成功:"+mSave.getStringData("SmartLinkSN"));
					Intent in4 = new Intent(AddDeviceAp3Activity.this, AddDeviceAp4Activity.class);
					startActivity(in4);
				}
				break;
			case 153:
				xqTip.show(mContext,"请连接智能设备的Wi-Fi");//未连接智能设备Wi-Fi
				break;
			// Runs once per second. While the settings send is pending, a heartbeat goes out every
			// third tick (ticks 3, 6 … 60), and the send is given up at tick 60. An SN send is
			// given up at tick 5.
			case xqConst.TimeTick:
				//每秒时间触发
				if (sendWiFiFlag == 1) {
					sendWiFiTime++;
					if ((sendWiFiTime % 3) == 0) {
						setHeart();
					}
					if (sendWiFiTime >= 60) {
						sendWiFiFlag = 0;
						sendWiFiTime = 0;
						sendConnectWiFiFlag = 0;
						if (mxqDialog != null) {
							mxqDialog.dismiss();
							mxqDialog = null;
						}
						xqTip.show(mContext,"发送设置信息失败");//发送设置消息失败
					}
				}
				if (sendSNFlag == 1) {
					sendSNTime++;
					if (sendSNTime >= 5) {
						sendSNFlag = 0;
						sendSNTime = 0;
						if (mxqDialog != null) {
							mxqDialog.dismiss();
							mxqDialog = null;
						}
						xqTip.show(mContext,"SN设置失败");//SN设置失败
					}
				}
				if (sendConnectWiFiFlag == 1) {
					// `timeTick` counts only while this flag is set and is never reset. The first
					// 0x07 frame after a new send may therefore go out sooner than five ticks.
					timeTick++;
					if (timeTick % 5 == 0) {
						setWiFiSuccess();
					}
				}
				break;
			case xqConst.DismissDialog:
				sendWiFiFlag = 0;
				sendConnectWiFiFlag = 0;
				sendSNFlag = 0;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each action button first checks that the phone is on the device's Wi-Fi, then sends one
	 * frame and opens a modal dialog that `han` later closes.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvSure:
				if (wifiIsSmartDevice() == false) {
					han.sendEmptyMessage(153);
					return;
				}
				myssid = mWifissid.getText().toString();
				if (myssid.length() < 1) {
					xqTip.show(mContext,"请输入有效的路由器SSID");//请输入有效的路由器SSID
					return;
				}
				myssidpwd = mWifipwd.getText().toString();
				mSave.saveStringData("Apsetssid", myssid);
				mSave.saveStringData(myssid + "Apsetssidpwd", myssidpwd);
				// Saves the current device SSID so the next screen can read it back as
				// "SmartLinkSN".
				mSave.saveStringData("SmartLinkSN", xqWiFi.SSID);
				setCmd(myphone, mypwd, myssid, myssidpwd);
				sendWiFiFlag = 1;
				sendWiFiTime = 0;
				mxqDialog = new xqDialog(mContext, han);
				mxqDialog.startDialog();
				mxqDialog.setCanceledOnTouchOutside(false);
				mxqDialog.setMessage("正在发送配置信息", false);
				sendConnectWiFiFlag = 1;
				gotoDevice4 = false;
				break;
			case R.id.iconroute:
			    // `isShow` flips on every tap. The SN row is only made visible when the logged-in
			    // phone matches one fixed value.
			    if(isShow == true){
			    	isShow = false;
			    	rlsetsn.setVisibility(View.GONE);
			    }else{
			    	isShow = true;
			        if(myphone.equals("13800000000")){
			    	      rlsetsn.setVisibility(View.VISIBLE);
			         }
			    }
				break;
			case R.id.tvScan:
				if (wifiIsSmartDevice() == false) {
					han.sendEmptyMessage(153);
					return;
				}
				wifiNum = 0;
				// The shared list is cleared before scanning, so `checkWiFiInfo` rebuilds it from
				// this scan's replies alone.
				xqDataBase.listwifi.clear();
				getWiFi();
				mxqDialog = new xqDialog(mContext, han);
				mxqDialog.startDialog();
				mxqDialog.setCanceledOnTouchOutside(false);
				mxqDialog.setMessage("正在扫描Wi-Fi", false);
				break;
			case R.id.tvSNset:
				if (wifiIsSmartDevice() == false) {
					han.sendEmptyMessage(153);
					return;
				}
				mysn = mSn.getText().toString();
				// Exactly 15 characters are required because `setSn` copies them into bytes 3
				// through 17 of its 19-byte frame.
				if (mysn.length() != 15) {
					xqTip.show(mContext,"SN格式有误");//SN格式有误
					return;
				}
				mSave.saveStringData("ApsetSN", mysn);
				setSn(mysn);
				sendSNFlag = 1;
				sendSNTime = 0;
				mxqDialog = new xqDialog(mContext, han);
				mxqDialog.startDialog();
				mxqDialog.setCanceledOnTouchOutside(false);
				mxqDialog.setMessage("正在设置SN", false);
				break;
			default:
				break;
			}
		}
	};

	public void checkWiFiInfo(String recBuf) {
		// one entry of the form SSID=...,RSSI=...,MAC=...
		String[] tempList = recBuf.split(",");
		// Any entry that does not split into exactly three comma-separated parts is dropped, for
		// example an SSID that contains a comma. Each value is the text after the first '=', so
		// "SSID=a,RSSI=-40,MAC=x" gives ssid "a".
		if (tempList.length != 3) {
			return;
		} else {
			WiFiListObj oneWifi = new WiFiListObj();
			oneWifi.ssid = tempList[0].substring(tempList[0].indexOf("=") + 1);
			oneWifi.rssi = tempList[1].substring(tempList[1].indexOf("=") + 1);
			oneWifi.bssid = tempList[2].substring(tempList[2].indexOf("=") + 1);
			xqDataBase.listwifi.add(oneWifi);
			wifiNum++;
			xqLog.showLogv(TAG, "第" + wifiNum + "个SSID:[" + oneWifi.ssid + "],RSSI:[" + oneWifi.rssi + "],MAC:[" + oneWifi.bssid + "]");
		}
	}

	public void setCmd(String phone, String pwd, String wifissid, String wifipwd) {
		xqUdpDevice.getUdp().send(xqUdpDevice.settingsFrame(phone, pwd, wifissid, wifipwd));
	}

	/**
	 * Builds the frame 0x7F, total length 19, command 0x03, the SN as one byte per char, then
	 * 0x7F. Each char is cut to its low 8 bits.
	 */
	public void setSn(String sn) {
		byte[] boo = new byte[19];
		boo[0] = 0x7F;
		boo[1] = (byte) boo.length;
		boo[2] = 0x03;
		for (int i = 0; i < sn.length(); i++) {
			boo[i + 3] = (byte) sn.charAt(i);
		}
		boo[18] = 0x7F;
		xqUdpDevice.getUdp().send(boo);
	}

	/**
	 * Every short command uses the same 4-byte frame: 0x7F, length 4, the command byte, 0x7F. Scan
	 * replies arrive through `han` and are parsed by `checkWiFiInfo`.
	 */
	public void getWiFi() {
		byte[] boo = new byte[4];
		boo[0] = 0x7F;
		boo[1] = (byte) boo.length;
		boo[2] = 0x05;
		boo[3] = 0x7F;
		xqUdpDevice.getUdp().send(boo);
	}

	public void setWiFiSuccess() {
		byte[] boo = new byte[4];
		boo[0] = 0x7F;
		boo[1] = (byte) boo.length;
		boo[2] = 0x07;
		boo[3] = 0x7F;
		xqUdpDevice.getUdp().send(boo);
	}

	public void setHeart() {
		byte[] boo = new byte[4];
		boo[0] = 0x7F;
		boo[1] = (byte) boo.length;
		boo[2] = 0x00;
		boo[3] = 0x7F;
		xqUdpDevice.getUdp().send(boo);
	}

	public void setWiFiTurn() {
		byte[] boo = new byte[4];
		boo[0] = 0x7F;
		boo[1] = (byte) boo.length;
		boo[2] = 0x09;
		boo[3] = 0x7F;
		xqUdpDevice.getUdp().send(boo);
	}

	/**
	 * Returns true only when the Wi-Fi check succeeds and `xqWiFi.SSID` is 15 characters long and
	 * begins with "YT01ZR". Every other path returns false.
	 */
	public boolean wifiIsSmartDevice() {
		if (xqNetworkCheck.getWiFiInfomation(mContext) == true) {
			if (xqWiFi.SSID.length() == 15) {
				if (xqWiFi.SSID.substring(0, 6).equals("YT01ZR")) {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Points the UDP singleton's reply handler at `han` each time the screen becomes visible. This
	 * makes replies come here rather than to another screen that shares the singleton.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		gotoDevice4 = false;
		xqUdpDevice.getUdp().mHandler = han;
		xqUdpDevice.getUdp().start(han);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		stoptime();
	}

	/**
	 * Does nothing if a timer already exists, so repeat calls never add a second tick. The task
	 * runs on the timer's thread and only posts a message, leaving all UI work to the Handler.
	 */
	public void addTime(int firstime, int time, final Handler mHandler, final int num) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(num);
				}
			}, firstime, time);
		}
	}

	/**
	 * Setting the field to null lets a later `addTime` call create a fresh timer.
	 */
	public void stoptime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
