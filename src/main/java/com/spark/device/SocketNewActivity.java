/*
 * Shows one smart socket's on/off and Wi-Fi LED state, and sends toggle commands over a shared TCP
 * link. onCreate loads the device serial and name from saved data into static xqDevice fields,
 * builds the views, and starts a timer that posts TimeTick to the handler every second. onStart
 * resets the shared device, object and flag state, points the TCP client at this screen's handler
 * and sends a login. The handler reacts to TCP events and, on each tick, sends heartbeats,
 * reconnects while not logged in, and flushes pending button presses. Clicks only change
 * xqDeviceObj and xqFlag; the command goes out on a later tick.
 */
package com.spark.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.highmode.HighModeActivity;
import com.spark.highmode.ShareActicity;
import com.spark.highmode.TimerActivity;
import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.tcpandudp.xqCmd;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqDeviceObj;
import com.spark.tcpandudp.xqTcp;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqFlag;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqVibratorUtil;
import com.spark.xqjava.xqVoicePlay;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 插座控制页面
 */
public class SocketNewActivity extends Activity {
	private final String TAG = "SocketActivity";
	Context mContext;
	Timer timer;
	TextView tvControlOK,tvMore,tvBack, tvName,neiwang,tvState,tvicon,wifipic;
	byte[] byt;
	xqDialog mxqDialog;
	xqSave mSave;
	Intent intent;
	/**
	 * Counts timer ticks since the last heartbeat, control success or login, and each of those
	 * resets it to 0.
	 */
	int timeTick;
	Activity mActivity;
	xqVoicePlay mxqVoicePlay;
	/**
	 * When true, the next tick shows tvControlOK and clears the flag, so the tick after that hides
	 * it again.
	 */
	boolean isShowReturn;
	RelativeLayout rltimer,rlshare;//定时,分享
	
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				switch (msg.what) {
				case xqConst.TimeTick://定时器
					if (isShowReturn) {
						tvControlOK.setVisibility(View.VISIBLE);
						isShowReturn = false;
					}else {
						tvControlOK.setVisibility(View.GONE);
					}
					// At one tick per second, a heartbeat goes out on the 21st tick after the last
					// reset, about 21 seconds later.
					if (xqDevice.isLoginTcpServer) {
						timeTick++;
						if (timeTick > 20) {
							timeTick = 0;
							xqCmd.heart(xqDevice.deviceSn);
						}
					}
					// While logged out, the connection is closed and reopened on every 4th tick,
					// and resetTcpNum counts these retries.
					if (!xqDevice.isLoginTcpServer) {
						xqDevice.loginTcpServerTime++;
						if (xqDevice.loginTcpServerTime >= 4) {
							xqDevice.resetTcpNum++;
							xqDevice.loginTcpServerTime = 0;
							xqLog.showLogv(TAG, "----重新连接Tcp----");
							xqTcp.getTcp().close();
							xqTcp.getTcp().connect();
						}
					}
					// Runs on every tick, whether or not the client is logged in.
					checkSendCmd();
					break;
				case xqConst.DeviceOutLine://刷新界面并标记已登录
					updataUi();
					if (mxqDialog != null) {
						mxqDialog.dismiss();
						mxqDialog = null;
					}
					xqDevice.isLoginTcpServer = true;
					timeTick = 0;
					break;
				case xqConst.TCPControlSuccess://控制成功
					timeTick = 0;
					xqLog.showLog(TAG, "控制成功");
					xqLog.showToast(mContext, "控制成功");
					break;
				case xqConst.TCPLoginSuccess://Tcp登录成功
					xqDevice.isLoginTcpServer = true;
					timeTick = 0;
					xqCmd.heart(xqDevice.deviceSn);
					break;
				case xqConst.DismissDialog://关闭对话框并退出
					if (mxqDialog != null) {
						mxqDialog.dismiss();
						mxqDialog = null;
					}
					finish();
					break;
				case xqConst.TcpConnectSuccess://发送登录命令
					// The reply to this login comes back as TCPLoginSuccess, which then sends the
					// first heartbeat.
					xqCmd.Login(xqDevice.deviceSn);
					break;
				case xqConst.TcpDisConnect://网络异常
					// Both flags guard this case, so repeated disconnect messages show the tip
					// only once while netWorkError stays set.
					if (xqDevice.isLoginTcpServer&&!xqDevice.netWorkError) {
						xqDevice.netWorkError = true;
						xqDevice.isLoginTcpServer = false;
						xqTcp.getTcp().close();
						xqDevice.reset();
						xqTip.show(mContext, han, "网络异常,请检查网络");
					}
					break;
				case xqConst.DialogPressSure://退出页面
					finish();
					break;
				case xqConst.DataIsUsed://刷新界面
					updataUi();
					if (mxqDialog != null) {
						mxqDialog.dismiss();
						mxqDialog = null;
					}
					break;
				default:
					break;
				}

			}
		};

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socketnew);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		mContext = this;
		mActivity = this;
		mSave = new xqSave(mContext);
		xqDevice.deviceSn = mSave.getStringData(mSave.ControlID);
		xqDevice.deviceName = mSave.getStringData(mSave.ControlName);
		xqLog.showLog(TAG, "设备:deviceSn:" + xqDevice.deviceSn
				+ ",deviceName:" + xqDevice.deviceName);
		viewInit();
		// The first tick comes after 500 ms, then one every 1000 ms.
		addTime(500, 1000, han, xqConst.TimeTick);
		// The loading dialog stays until DeviceOutLine or DataIsUsed arrives, or until
		// DismissDialog closes the screen.
		mxqDialog = new xqDialog(mContext,han);
		mxqDialog.startDialog();
        mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("正在获取数据", false);
		mxqVoicePlay = new xqVoicePlay(this);
	}
	
	private void viewInit() {
		rltimer = (RelativeLayout) findViewById(R.id.rltimer);
		rltimer.setOnClickListener(listener);
		rlshare = (RelativeLayout) findViewById(R.id.rlshare);
		rlshare.setOnClickListener(listener);
		tvControlOK = (TextView) findViewById(R.id.tvControlOK);
		tvControlOK.setVisibility(View.GONE);
		tvMore = (TextView) findViewById(R.id.tvMore);
		tvMore.setOnClickListener(listener);
		tvMore.setVisibility(View.GONE);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(xqDevice.deviceName);
		neiwang = (TextView) findViewById(R.id.neiwang);
		neiwang.setVisibility(View.GONE);
		tvState = (TextView) findViewById(R.id.tvState);
		tvicon = (TextView) findViewById(R.id.tvicon);
		tvicon.setOnClickListener(listener);
		wifipic = (TextView) findViewById(R.id.wifipic);
		wifipic.setOnClickListener(listener);
	}
	
	/**
	 * When offline, both icons show off whatever the stored state is. Otherwise, for example,
	 * state STATE_OPEN with wifiLed WiFiLed_Off shows "已开启", the socket-on icon and the LED-off
	 * icon.
	 */
	private void updataUi() {
		if (xqDevice.isOutLine) {
			tvState.setText("离线");
			neiwang.setVisibility(View.GONE);
			wifipic.setBackgroundResource(R.drawable.icon_wifiled_off);
			tvicon.setBackgroundResource(R.drawable.icon_socket_off);
		}else {
			if (xqDevice.isOutLine) {
				neiwang.setVisibility(View.VISIBLE);
			}else {
				neiwang.setVisibility(View.GONE);
			}
			if (xqDeviceObj.state == xqDeviceObj.STATE_CLOSE) {
				tvState.setText("已关闭");
				tvicon.setBackgroundResource(R.drawable.icon_socket_off);
			}else {
				tvState.setText("已开启");
				tvicon.setBackgroundResource(R.drawable.icon_socket_on);
			}
			if (xqDeviceObj.wifiLed == xqDeviceObj.WiFiLed_On) {
				wifipic.setBackgroundResource(R.drawable.icon_wifiled_on);
			}else {
				wifipic.setBackgroundResource(R.drawable.icon_wifiled_off);
			}
		}
	}

	
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack://返回键
				finish();
				break;
			case R.id.tvMore://更多
				intent = new Intent(mContext,HighModeActivity.class);
				startActivity(intent);
				break;
			case R.id.rltimer://定时
				intent = new Intent(SocketNewActivity.this,TimerActivity.class);
				startActivity(intent);
				break;
			case R.id.rlshare://分享
				// Users whose saved ControlRoot is "other" get a tip and cannot open sharing.
				if (mSave.getStringData(mSave.ControlRoot).equals("other")) {
					xqTip.show(mContext, "您没有权限操作");
					return;
				}
				intent = new Intent(SocketNewActivity.this,ShareActicity.class);
				startActivity(intent);
				break;
			case R.id.wifipic:
				if (xqDevice.isOutLine) {
					xqTip.show(mContext, "设备离线");
					return;
				}
				xqLog.showLog(TAG, "--------wifiled-------");
				// Resetting xqFlag.timeTick restarts the send wait, so quick repeated presses are
				// batched into one check.
				xqFlag.pressFlag = 1;
				xqFlag.wifiPressNum++;
				xqFlag.timeTick = 0;
				if (xqDeviceObj.wifiLed == xqDeviceObj.WiFiLed_On) {
					xqDeviceObj.wifiLed = xqDeviceObj.WiFiLed_Off;
				}else {
					xqDeviceObj.wifiLed = xqDeviceObj.WiFiLed_On;
				}
				updataUi();
				break;
			case R.id.tvicon:
				if (xqDevice.isOutLine) {
					xqTip.show(mContext, "设备离线");
					return;
				}
				xqFlag.pressFlag = 1;
				xqFlag.pressNum++;
				xqFlag.timeTick = 0;
				timeTick = 0;
				// The state flips locally and the UI updates at once; the device only gets the new
				// state when checkSendCmd sends it.
				if (xqDeviceObj.state == xqDeviceObj.STATE_OPEN) {
					xqDeviceObj.state = xqDeviceObj.STATE_CLOSE;
				}else {
					xqDeviceObj.state = xqDeviceObj.STATE_OPEN;
				}
				updataUi();
				// Sound and vibration happen only when the saved settings equal "YES".
				if (mSave.getStringData(mSave.SysVoice).equals("YES")) {
					mxqVoicePlay.play();
				}
				if (mSave.getStringData(mSave.SysVibrator).equals("YES")) {
					xqVibratorUtil.Vibrate(mActivity, 100L);
				}
				break;
			   
			}

		}
	};


	/**
	 * With a press pending, the first tick raises xqFlag.timeTick to 1 and returns early, skipping
	 * xqFlag.reset. The second tick reaches 2, clears pressFlag and sends only if a press count is
	 * odd. For example, tapping the socket twice between ticks gives pressNum 2, so unless
	 * wifiPressNum is odd nothing is sent and the local state is back where it started.
	 */
	private void checkSendCmd(){
		if (xqFlag.pressFlag == 1) {
			xqFlag.timeTick++;
			if (xqFlag.timeTick < 2) {
				return;
			}
			xqFlag.pressFlag = 0;
			// Each button has its own press count, and a command is sent only when one of them is
			// odd.
			if (xqFlag.pressNum%2==1 || xqFlag.wifiPressNum%2==1) {
				// Two triples, each 0x03 followed by an object id and its value, so state and
				// Wi-Fi LED are sent together whichever button was pressed.
				byte[] cmds = {0x03,xqDeviceObj.OBJ_state,(byte)xqDeviceObj.state,0x03,xqDeviceObj.OBJ_wifiLed,(byte)xqDeviceObj.wifiLed};
				xqCmd.control(xqDevice.deviceSn,cmds);
			}
		}
		// Reached on ticks with no pending press and on the tick that ends the wait.
		xqFlag.reset();	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so state is rebuilt and the login is repeated
		// after returning from the timer or share screens.
		xqDeviceObj.reset();
		isShowReturn = false;
		xqLog.showLog(TAG, "onStart");
		xqDevice.reset();
		// Assigned before the login is sent, so the reply messages reach this screen's handler.
		xqTcp.getTcp().mHandler = han;
		xqCmd.Login(xqDevice.deviceSn);
		xqFlag.reset();
	}
	
	/**
	 * Does nothing if a timer already exists, so repeated calls never stack tasks. The task runs
	 * on the Timer's own thread and only posts message num.
	 */
	public void addTime(int fristDelay, int delay, final Handler mHandler,final int num) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(num);
				}
			}, fristDelay, delay);
		}
	}

	/**
	 * Setting the timer back to null lets addTime start a new one later.
	 */
	public void stoptime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	xqLog.showLog(TAG, "onDestroy");
    	// Stops the ticks, so no heartbeats, reconnects or command sends happen after the screen
    	// is destroyed.
    	stoptime();
    }

}
