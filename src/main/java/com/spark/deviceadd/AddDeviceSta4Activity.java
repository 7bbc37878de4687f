/*
 * Final step of adding a device: shows the serial number saved under "getSmartLinkSn" with an icon
 * chosen from its type digits, and collects a nickname for it. On confirm it checks the nickname
 * and that the phone is on a home router rather than the device's own hotspot. It then sends the
 * serial, the nickname and the saved login credentials through xqHttpThread and shows a progress
 * dialog. Results come back to han, which closes the dialog and shows a tip; confirming the tip
 * clears the tracked activities and opens DeviceMainActivity.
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
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.DeviceMainActivity;
import com.spark.smart.R;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqReplace;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceSta4Activity extends Activity{
	private final String TAG="AddDeviceSta4Activity";

	Context mContext;
	xqHttpThread httpThread;
	xqSave mSave;

	TextView tvBack;
	TextView tvSure;

	EditText etDeviceName;

	TextView tvDeviceSn;
	TextView tvDeviceType;

	String deviceSN;
	String deviceName;

	Timer timer;
	int timeTick=0;

	xqDialog mxqDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevicesta4);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		mContext=this;
		httpThread=new xqHttpThread(this, han);
		mSave=new xqSave(this);
		// The serial must be loaded before viewInit, which passes it to checkDeviceType and shows
		// it.
		deviceSN=mSave.getStringData("getSmartLinkSn");
		xqLog.showLog(TAG, "deviceSN:"+deviceSN);
		viewInit();
		xqActivityList.list.add(this);
	}

	private void viewInit()
	{
		etDeviceName=(EditText) this.findViewById(R.id.etDeviceName);

		tvBack=(TextView) this.findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvSure=(TextView) this.findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);

		tvDeviceSn=(TextView) this.findViewById(R.id.tvDeviceSn);
		tvDeviceType=(TextView) this.findViewById(R.id.tvDeviceType);
		// tvDeviceType must already be looked up here, because checkDeviceType sets its
		// background.
		checkDeviceType(deviceSN);
		tvDeviceSn.setText(deviceSN);
	}

	/**
	 * Characters at indexes 6 to 8 of the serial pick the icon; for example "YT01ZR002…" yields
	 * "002", the bulb icon. Codes not listed keep the layout's default background, and "101"
	 * reuses the purifier icon.
	 */
	public void checkDeviceType(String sn)
	{
		String deviceType=sn.substring(6, 9);

		if (deviceType.equals("001")) {
			//净化器
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_jinghuaqi_039df5);
		}
		if (deviceType.equals("002")) {
			//灯泡
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_dengpao_039df5);
		}
		if (deviceType.equals("003")) {
			//彩灯
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_colorlight_039df5);
		}
		if (deviceType.equals("004")) {
			//插座
			tvDeviceType.setBackgroundResource(R.drawable.iconfront_socket_039df5);
		}
		if (deviceType.equals("101")) {
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_jinghuaqi_039df5);
		}
	}

	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tvSure:
				String nickname=etDeviceName.getText().toString();
				// The checks run in order: empty nickname, special characters, still on the device
				// hotspot, then no network. Each failure shows a tip and breaks before any request
				// is sent.
				if (nickname.length()<1) {
					xqTip.show(mContext, "请输入昵称");
					break;
				}
				// A non-empty result from replaceStr in mode 4 is treated as the nickname
				// containing forbidden symbols.
				if (xqReplace.replaceStr(nickname, 4).length()!=0) {
					xqTip.show(mContext, "昵称中不能含有特殊符号");
					break;
				}
				if (wifiIsSmartDevice()) {
					xqTip.show(mContext, "请连接到家中路由器的Wi-Fi");
					break;
				}
				if (!xqNetworkCheck.isNetworkAvailable(AddDeviceSta4Activity.this)) {
					xqTip.show(mContext, "请连接到家中路由器的Wi-Fi");
					break;
				}
				deviceName=etDeviceName.getText().toString();
				// The static xqDevice credentials are refreshed from saved storage so the request
				// uses the stored login.
				xqDevice.loginPhone=mSave.getStringData("LoginPhone");
				xqDevice.loginPwd=mSave.getStringData("LoginPwd");
				httpThread.add1(xqDevice.loginPhone,xqDevice.loginPwd,deviceSN,deviceName);
				// The dialog is given han and stays open until han receives AddDeviceFail or
				// AddDeviceSuccess. Touches outside it cannot close it.
				mxqDialog=new xqDialog(mContext, han);
				mxqDialog.startDialog();
				mxqDialog.setCanceledOnTouchOutside(false);
				mxqDialog.setMessage("正在添加设备", false);
				break;

			case R.id.tvBack:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Returns true only when Wi-Fi info can be read and the SSID is exactly 15 characters starting
	 * with "YT01ZR". A 14- or 16-character SSID returns false whatever its prefix.
	 */
	public boolean wifiIsSmartDevice()
	{
		if (xqNetworkCheck.getWiFiInfomation(mContext)==false) {
			return false;
		}
		if (xqWiFi.SSID.length()!=15) {
			return false;
		}
		String mSSIDhead=xqWiFi.SSID.substring(0,6);
		if (mSSIDhead.equals("YT01ZR")) {
			return true;
		}else {
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler han=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// tip dialog confirmed: go back to the device list
			case xqConst.DialogPressSure:
				Intent intent=new Intent(mContext, DeviceMainActivity.class);
				startActivity(intent);
				// exit() closes the activities registered in xqActivityList, including this one
				// from onCreate, so the add flow is not left on the back stack.
				xqActivityList.exit();
				finish();
				break;

			// timer tick
			case xqConst.TimeTick:
				timeTick++;
				break;

			// adding the device failed
			case xqConst.AddDeviceFail:
				// Clearing mxqDialog after dismissing it keeps a later result from dismissing the
				// same dialog twice.
				if (mxqDialog!=null) {
					mxqDialog.dismiss();
					mxqDialog=null;
				}
				// han is passed so that confirming the failure tip also reaches DialogPressSure.
				xqTip.show(mContext, han, httpThread.deviceMsg);
				break;

			// device added
			case xqConst.AddDeviceSuccess:
				if (mxqDialog!=null) {
					mxqDialog.dismiss();
					mxqDialog=null;
				}
				xqTip.show(mContext, han, "设备添加成功");
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		// Cancelling the timer stops TimerTask posts to a handler after the activity is gone.
		stoptime();
	}

	/**
	 * Creates a Timer only when none is running, so repeat calls are ignored until stoptime. The
	 * task just posts num to mHandler; for example addTime(0, 1000, han, xqConst.TimeTick) adds
	 * one to timeTick each second on han's thread.
	 */
	public void addTime(int fristDelay,int delay,final Handler mHandler,final int num)
	{
		if (timer==null) {
			timer=new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(num);
				}
			}, fristDelay, delay);
		}
	}
	public void stoptime()
	{
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
	}

}
