/*
 * Shows and controls a switch device with one to three LED outputs plus a Wi-Fi indicator LED,
 * over a shared TCP connection. A one-second Timer posts ticks to the Handler han, which sends
 * heartbeats, retries the connection and flushes batched commands; TCP events delivered to han
 * update login state and the screen. Taps flip the state in xqDeviceObj at once, redraw, and count
 * presses in xqFlag, and checkSendCmd later turns odd press counts into one control command.
 * Because this state lives in static fields of xqDevice, xqDeviceObj and xqFlag, onStart resets
 * them and points xqTcp's handler at han before logging in.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.highmode.HighModeActivity;
import com.spark.highmode.ShareActicity;
import com.spark.highmode.TimerActivity;
import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.smart.SetNameActivity;
import com.spark.tcpandudp.xqCmd;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqDeviceObj;
import com.spark.tcpandudp.xqTcp;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqCopy;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqFlag;
import com.spark.xqjava.xqGetDeviceFromJson;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqVibratorUtil;
import com.spark.xqjava.xqVoicePlay;

import java.util.Timer;
import java.util.TimerTask;

public class MbNewActivity extends Activity{
	private final String TAG = "MbActivity";
	Context mContext;
	Activity mActivity;
	Timer timer;
	xqSave mSave;
	/**
	 * Ticks since the last heartbeat. Login, control success and every output press reset it to 0,
	 * which postpones the next heartbeat.
	 */
	int timeTick;
	xqVoicePlay mxqVoicePlay;
	xqDialog mxqDialog;
	
	Intent intent;
	
	TextView tvControlOK;
	RelativeLayout rltimer;
	RelativeLayout rlshare;
	RelativeLayout wifiled;
	TextView wifipic;
	
	TextView tvMore, tvBack, tvName, neiwang;
	TextView tvState11, tvState21, tvState22, tvState31, tvState32, tvState33;
	
	RelativeLayout road1;
	LinearLayout road2;
	RelativeLayout road3;
	
	TextView tvText11, tvText21, tvText22, tvText31, tvText32, tvText33;
	TextView tvicon11, tvicon21, tvicon22, tvicon31, tvicon32, tvicon33;
	/**
	 * When set, the next tick shows tvControlOK for that one tick and clears the flag. The tick
	 * after that hides it again.
	 */
	boolean isShowReturn;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mbnew);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		mContext = this;
		mActivity = this;
		mSave = new xqSave(mContext);
		// The serial and name come from saved data under ControlID and ControlName. viewInit and
		// every later command read xqDevice.deviceSn, so it must be loaded before viewInit runs.
		xqDevice.deviceSn = mSave
				.getStringData("ControlID");
		xqDevice.deviceName = mSave
				.getStringData("ControlName");
		xqLog.showLog(TAG, "设备:deviceSn:" + xqDevice.deviceSn + ",deviceName:"
				+ xqDevice.deviceName);
		viewInit();
		// The first tick comes after 500 ms, then one every 1000 ms, each delivered to han as a
		// TimeTick message.
		addTime(500, 1000, han, xqConst.TimeTick);
		mxqDialog = new xqDialog(mContext, han);
		// The loading dialog is built with han and stays up until a DataIsUsed or DeviceOutLine
		// message dismisses it. A DismissDialog message also closes the activity.
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("正在获取数据", false);
		mxqVoicePlay = new xqVoicePlay(this);
	}
	
	
	/**
	 * Requires deviceSn to have at least ten characters; a shorter serial makes substring throw
	 * StringIndexOutOfBoundsException here and again in the getLedNameSuccess case.
	 */
	private void viewInit() {
		rltimer = (RelativeLayout) findViewById(R.id.rltimer);
		rltimer.setOnClickListener(listener);
		
		rlshare = (RelativeLayout) findViewById(R.id.rlshare);
		rlshare.setOnClickListener(listener);
		
		wifipic = (TextView) findViewById(R.id.wifipic);
		
		wifiled = (RelativeLayout) findViewById(R.id.wifiled);
		wifiled.setOnClickListener(listener);
		
		tvControlOK = (TextView)findViewById(R.id.tvControlOK);
		tvControlOK.setVisibility(View.GONE);
		
		tvMore = (TextView)findViewById(R.id.tvMore);
		tvMore.setOnClickListener(listener);
		tvMore.setVisibility(View.GONE);
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvName = (TextView)findViewById(R.id.tvName);
		tvName.setText(xqDevice.deviceName);
		
		neiwang = (TextView)findViewById(R.id.neiwang);
		neiwang.setVisibility(View.GONE);
		
		tvState11 = (TextView)findViewById(R.id.tvState11);
		tvState21 = (TextView)findViewById(R.id.tvState21);
		tvState22 = (TextView)findViewById(R.id.tvState22);
		tvState31 = (TextView)findViewById(R.id.tvState31);
		tvState32 = (TextView)findViewById(R.id.tvState32);
		tvState33 = (TextView)findViewById(R.id.tvState33);

		road1 = (RelativeLayout)findViewById(R.id.road1);
		road2 = (LinearLayout)findViewById(R.id.road2);
		road3 = (RelativeLayout)findViewById(R.id.road3);
		tvText11 = (TextView)findViewById(R.id.tvText11);
		tvText21 = (TextView)findViewById(R.id.tvText21);
		tvText22 = (TextView)findViewById(R.id.tvText22);
		tvText31 = (TextView)findViewById(R.id.tvText31);
		tvText32 = (TextView)findViewById(R.id.tvText32);
		tvText33 = (TextView)findViewById(R.id.tvText33);
		
		tvicon11 = (TextView)findViewById(R.id.tvicon11);
		tvicon11.setOnClickListener(listener);
		tvicon21 = (TextView)findViewById(R.id.tvicon21);
		tvicon21.setOnClickListener(listener);
		tvicon22 = (TextView)findViewById(R.id.tvicon22);
		tvicon22.setOnClickListener(listener);
		tvicon31 = (TextView)findViewById(R.id.tvicon31);
		tvicon31.setOnClickListener(listener);
		tvicon32 = (TextView)findViewById(R.id.tvicon32);
		tvicon32.setOnClickListener(listener);
		tvicon33 = (TextView)findViewById(R.id.tvicon33);
		tvicon33.setOnClickListener(listener);
		
		// The 10th character of the serial number gives the channel count
		String roadCount = xqDevice.deviceSn.substring(9, 10);
		// Only one panel is made visible. The icons map to outputs this way: panel 1 has tvicon11
		// for road2; panel 2 has tvicon21 for road1 and tvicon22 for road3; panel 3 has tvicon31,
		// 32 and 33 for road1, road2 and road3. Any other digit shows no panel.
		if (roadCount.equals("1")) {
			road1.setVisibility(View.VISIBLE);
		} else if (roadCount.equals("2")) {
			road2.setVisibility(View.VISIBLE);
		} else if (roadCount.equals("3")) {
			road3.setVisibility(View.VISIBLE);
		}
		
		// When ControlRoot is "other", the labels get no long-click listener, so they cannot be
		// renamed. The share button refuses the same role.
		if (mSave.getStringData("ControlRoot").equals(
				"other")) {
			xqLog.showLog(TAG, "他人分享");
		} else {
			tvText11.setOnLongClickListener(longListern);
			tvText21.setOnLongClickListener(longListern);
			tvText22.setOnLongClickListener(longListern);
			tvText31.setOnLongClickListener(longListern);
			tvText32.setOnLongClickListener(longListern);
			tvText33.setOnLongClickListener(longListern);
		}
	}


	/**
	 * han is created with the no-argument constructor while the activity is being constructed on
	 * the main thread. So timer ticks posted from the Timer thread run here on the UI thread,
	 * where touching views is allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case xqConst.TimeTick:
				
				if (isShowReturn) {
					tvControlOK.setVisibility(View.VISIBLE);
					isShowReturn = false;
				} else {
					tvControlOK.setVisibility(View.GONE);
				}
				
				// While logged in, the counter passes 20 on the 21st tick after a reset and a
				// heartbeat goes out. With no presses in between, that is about one heartbeat
				// every 21 seconds.
				if (xqDevice.isLoginTcpServer) {
					timeTick++;
					if (timeTick > 20) {
						timeTick = 0;
						xqCmd.heart(xqDevice.deviceSn);
					}
				}
				// While not logged in, the connection is closed and reopened on every fourth tick.
				// resetTcpNum counts these attempts.
				if (xqDevice.isLoginTcpServer == false) {
					xqDevice.loginTcpServerTime++;
					if (xqDevice.loginTcpServerTime >= 4) {
						xqDevice.resetTcpNum++;
						xqDevice.loginTcpServerTime = 0;
						xqLog.showLogv(TAG, "----重新连接Tcp----");
						xqTcp.getTcp().close();
						xqTcp.getTcp().connect();
					}
				}
				// Runs on every tick whether or not the session is logged in, so queued presses
				// are flushed on schedule either way.
				checkSendCmd();
				break;
				
			case xqConst.DismissDialog:
				if (mxqDialog != null) {
					mxqDialog.dismiss();
				}
				finish();
				break;

			case xqConst.DialogPressSure:
				finish();
				break;

			// An offline report redraws everything as offline and removes the loading dialog. It
			// also sets isLoginTcpServer to true, which stops the reconnect branch above from
			// retrying.
			case xqConst.DeviceOutLine:
				updataUi();
				if (mxqDialog != null) {
					mxqDialog.dismiss();
				}
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				break;

			// A fresh connection logs in at once. The TCPLoginSuccess reply then marks the session
			// as logged in and sends the first heartbeat.
			case xqConst.TcpConnectSuccess:
				xqCmd.Login(xqDevice.deviceSn);
				break;
			case xqConst.TcpDisConnect:
				// netWorkError makes only the first disconnect of a logged-in session close the
				// socket, reset xqDevice and show the tip. Later disconnects are ignored until
				// those flags change.
				if (xqDevice.isLoginTcpServer == true) {
					if (xqDevice.netWorkError == false) {
						xqDevice.netWorkError = true;
						xqDevice.isLoginTcpServer = false;
						xqTcp.getTcp().close();
						xqDevice.reset();
						xqTip.show(mContext, han, "网络异常,请检查网络");
					}
				}
				break;
				
			case xqConst.TCPControlSuccess:
				timeTick = 0;
				xqLog.showLog(TAG, "控制成功");
				xqLog.showToast(mContext, "控制成功");
				break;
				
			case xqConst.TCPLoginSuccess:
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				xqCmd.heart(xqDevice.deviceSn);
				break;
				
			case xqConst.DataIsUsed:
				updataUi();
				if (mxqDialog != null) {
					mxqDialog.dismiss();
				}
				break;
				
			// Saved names arrive in pnameled1..3 and are applied in panel order to the labels of
			// the panel that viewInit showed.
			case xqConst.getLedNameSuccess:
				String roadCount = xqDevice.deviceSn.substring(9, 10);
				if (roadCount.equals("1")) {
					xqLog.showLog(TAG, "1路更新");
					tvText11.setText(xqDevice.pnameled1);
				} else if (roadCount.equals("2")) {
					xqLog.showLog(TAG, "2路更新");
					tvText21.setText(xqDevice.pnameled1);
					tvText22.setText(xqDevice.pnameled2);
				} else if (roadCount.equals("3")) {
					xqLog.showLog(TAG, "3路更新");
					tvText31.setText(xqDevice.pnameled1);
					tvText32.setText(xqDevice.pnameled2);
					tvText33.setText(xqDevice.pnameled3);
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * All six icon and state views are updated, not only those in the visible panel, so the hidden
	 * panels stay in step. road1 feeds the 21 and 31 views, road2 the 11 and 32 views, and road3
	 * the 22 and 33 views.
	 */
	private void updataUi() {
		if (xqDevice.isOutLine) {
			neiwang.setVisibility(View.GONE);
			tvState11.setText("离线");
			tvicon11.setBackgroundResource(R.drawable.icon_led_off);
			
			tvState21.setText("离线");
			tvicon21.setBackgroundResource(R.drawable.icon_led_off);
			tvState22.setText("离线");
			tvicon22.setBackgroundResource(R.drawable.icon_led_off);
			
			tvState31.setText("离线");
			tvicon31.setBackgroundResource(R.drawable.icon_led_off);
			tvState32.setText("离线");
			tvicon32.setBackgroundResource(R.drawable.icon_led_off);
			tvState33.setText("离线");
			tvicon33.setBackgroundResource(R.drawable.icon_led_off);
			wifipic.setBackgroundResource(R.drawable.icon_wifiled_off);
		} else {
			if(xqDevice.isOutLine){
				neiwang.setVisibility(View.VISIBLE);
			}else{
				neiwang.setVisibility(View.GONE);
			}
			// The Wi-Fi indicator icon follows xqDeviceObj.wifiLed only while online; offline it
			// is always drawn as off.
			if (xqDeviceObj.wifiLed == xqDeviceObj.WiFiLed_On) {
				wifipic.setBackgroundResource(R.drawable.icon_wifiled_on);
			} else {
				wifipic.setBackgroundResource(R.drawable.icon_wifiled_off);
			}
			
			if (xqDeviceObj.road1 == xqDeviceObj.LED_CLOSE) {
				tvState21.setText("已关闭");
				tvicon21.setBackgroundResource(R.drawable.icon_led_off);
				tvState31.setText("已关闭");
				tvicon31.setBackgroundResource(R.drawable.icon_led_off);
			} else {
				tvState21.setText("已开启");
				tvicon21.setBackgroundResource(R.drawable.icon_led_on);
				tvState31.setText("已开启");
				tvicon31.setBackgroundResource(R.drawable.icon_led_on);
			}

			if (xqDeviceObj.road2 == xqDeviceObj.LED_CLOSE) {
				tvState11.setText("已关闭");
				tvicon11.setBackgroundResource(R.drawable.icon_led_off);
				tvState32.setText("已关闭");
				tvicon32.setBackgroundResource(R.drawable.icon_led_off);
			} else {
				tvState11.setText("已开启");
				tvicon11.setBackgroundResource(R.drawable.icon_led_on);
				tvState32.setText("已开启");
				tvicon32.setBackgroundResource(R.drawable.icon_led_on);
			}

			if (xqDeviceObj.road3 == xqDeviceObj.LED_CLOSE) {
				tvState22.setText("已关闭");
				tvicon22.setBackgroundResource(R.drawable.icon_led_off);
				tvState33.setText("已关闭");
				tvicon33.setBackgroundResource(R.drawable.icon_led_off);
			} else {
				tvState22.setText("已开启");
				tvicon22.setBackgroundResource(R.drawable.icon_led_on);
				tvState33.setText("已开启");
				tvicon33.setBackgroundResource(R.drawable.icon_led_on);
			}
			
		}
	}

	
	// Sends one control command for every output toggled an odd number of times
	private void checkSendCmd() {
		// Presses set xqFlag.timeTick to 0, so the first tick after the last press makes it 1 and
		// returns, and the second tick sends. For example, road1 pressed once and Wi-Fi pressed
		// twice gives one 3-byte entry for road1 only, because the two Wi-Fi presses cancel out.
		if (xqFlag.pressFlag == 1) {
			xqFlag.timeTick = xqFlag.timeTick + 1;
			if (xqFlag.timeTick < 2) {
				// Keeps the pending presses for the next tick; the reset below would drop them.
				return;
			}
			if (xqFlag.timeTick >= 2) {
				xqFlag.pressFlag = 0;
				xqFlag.sendDataNum = 0;
				// Scratch room for up to four 3-byte entries (12 bytes). Each entry holds 0x03,
				// the object id and the new state already stored in xqDeviceObj.
				byte[] cmds = new byte[20];
				if ((xqFlag.road1PressNum % 2) == 1) {
					cmds[xqFlag.sendDataNum * 3 + 0] = 0x03;
					cmds[xqFlag.sendDataNum * 3 + 1] = xqDeviceObj.OBJ_road1;
					cmds[xqFlag.sendDataNum * 3 + 2] = (byte) xqDeviceObj.road1;
					xqFlag.sendDataNum++;
				}
				if ((xqFlag.road2PressNum % 2) == 1) {
					cmds[xqFlag.sendDataNum * 3 + 0] = 0x03;
					cmds[xqFlag.sendDataNum * 3 + 1] = xqDeviceObj.OBJ_road2;
					cmds[xqFlag.sendDataNum * 3 + 2] = (byte) xqDeviceObj.road2;
					xqFlag.sendDataNum++;
				}
				if ((xqFlag.road3PressNum % 2) == 1) {
					cmds[xqFlag.sendDataNum * 3 + 0] = 0x03;
					cmds[xqFlag.sendDataNum * 3 + 1] = xqDeviceObj.OBJ_road3;
					cmds[xqFlag.sendDataNum * 3 + 2] = (byte) xqDeviceObj.road3;
					xqFlag.sendDataNum++;
				}
				if ((xqFlag.wifiPressNum % 2) == 1) {
					cmds[xqFlag.sendDataNum * 3 + 0] = 0x03;
					cmds[xqFlag.sendDataNum * 3 + 1] = xqDeviceObj.OBJ_wifiLed;
					cmds[xqFlag.sendDataNum * 3 + 2] = (byte) xqDeviceObj.wifiLed;
					xqFlag.sendDataNum++;
				}
				// Only the filled entries are copied out. If every count was even, a zero-length
				// command is still passed to xqCmd.control.
				byte[] cmd = new byte[xqFlag.sendDataNum * 3];
				xqCopy.copyBytes(cmds, 0, cmd, 0, cmd.length);
				xqCmd.control(xqDevice.deviceSn, cmd);
			}
		}
		xqFlag.reset();
	}

	/**
	 * Long press on a label saves which output slot it is (ControlSetType) and its current text
	 * (ControlLedName). It then opens SetNameActivity, which reads them from saved data.
	 */
	private View.OnLongClickListener longListern = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			String name = "";
			switch (v.getId()) {
			case R.id.tvText11:
				name = tvText11.getText().toString();
				mSave.saveStringData("ControlSetType", "Pled11");
				break;
				
			case R.id.tvText21:
				name = tvText21.getText().toString();
				mSave.saveStringData("ControlSetType", "Pled21");
				break;
			case R.id.tvText22:
				name = tvText22.getText().toString();
				mSave.saveStringData("ControlSetType", "Pled22");
				break;
			case R.id.tvText31:
				name = tvText31.getText().toString();
				mSave.saveStringData("ControlSetType", "Pled31");
				break;
			case R.id.tvText32:
				name = tvText32.getText().toString();
				mSave.saveStringData("ControlSetType", "Pled32");
				break;
			case R.id.tvText33:
				name = tvText33.getText().toString();
				mSave.saveStringData("ControlSetType", "Pled33");
				break;

			default:
				break;
			}
			
			// For any view not listed above, name stays empty and ControlSetType keeps its
			// previous value.
			mSave.saveStringData("ControlLedName", name);
			intent = new Intent(mContext, SetNameActivity.class);
			startActivity(intent);
			return false;
		}
	};

	
	/**
	 * Dispatches taps by view id: navigation, share with a role check, the Wi-Fi LED toggle, and
	 * the per-panel icons routed to the matching road press method.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.tvBack:
				finish();
				break;
				
			case R.id.tvMore:
				intent = new Intent(mContext, HighModeActivity.class);
				startActivity(intent);
				break;
				
			case R.id.rltimer:
				intent = new Intent(MbNewActivity.this, TimerActivity.class);
				startActivity(intent);
				break;
			case R.id.rlshare:
				if (mSave.getStringData("ControlRoot").equals(
						"other")) {
					xqTip.show(mContext, "您没有权限操作");
				} else {
					intent = new Intent(MbNewActivity.this, ShareActicity.class);
					startActivity(intent);
				}
				break;
			case R.id.wifiled:
				if (xqDevice.isOutLine) {
					xqTip.show(mContext, "设备离线");
				} else {
					// The Wi-Fi toggle follows the same queue pattern as the outputs, but it plays
					// no sound, does not vibrate and does not reset the heartbeat counter.
					xqFlag.pressFlag = 1;
					xqFlag.wifiPressNum++;
					xqFlag.timeTick = 0;
					if (xqDeviceObj.wifiLed == xqDeviceObj.WiFiLed_On) {
						xqDeviceObj.wifiLed = xqDeviceObj.WiFiLed_Off;
					} else {
						xqDeviceObj.wifiLed = xqDeviceObj.WiFiLed_On;
					}
					updataUi();
				}
			    break;	
			// tvicon11 drives road2, matching updataUi, which shows road2's state in tvState11.
			case R.id.tvicon11:
				road2press();
				break;
				
			case R.id.tvicon21:
				road1press();
				break;
				
			case R.id.tvicon22:
				road3press();
				break;
				
			case R.id.tvicon31:
				road1press();
				break;
				
			case R.id.tvicon32:
				road2press();
				break;
				
			case R.id.tvicon33:
				road3press();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Offline presses only show a tip. Otherwise the press is counted for checkSendCmd, the local
	 * state is flipped and drawn at once before any reply, and the user's sound and vibration
	 * settings are honoured.
	 */
	private void road1press() {
		if (xqDevice.isOutLine) {
			xqTip.show(mContext, "设备离线");
		} else {
			xqFlag.pressFlag = 1;
			xqFlag.road1PressNum++;
			xqFlag.timeTick = 0;
			// Resetting the heartbeat counter here keeps a heartbeat from going out in the same
			// window as the pending control command.
			timeTick = 0;
			if (xqDeviceObj.road1 == xqDeviceObj.LED_CLOSE) {
				xqDeviceObj.road1 = xqDeviceObj.LED_OPEN;
			} else {
				xqDeviceObj.road1 = xqDeviceObj.LED_CLOSE;
			}
			updataUi();
			// The feedback settings are read from saved data on every press, so a change made
			// elsewhere takes effect without restarting this screen.
			if (mSave.getStringData("SysVoice").equals("YES")) {
				mxqVoicePlay.play();
			}
			if (mSave.getStringData("SysVibrator").equals("YES")) {
				xqVibratorUtil.Vibrate(mActivity, 100L);
			}
		}
	}
	
	private void road2press() {
		if (xqDevice.isOutLine) {
			xqTip.show(mContext, "设备离线");
		} else {
			xqFlag.pressFlag = 1;
			xqFlag.road2PressNum++;
			xqFlag.timeTick = 0;
			timeTick = 0;
			if (xqDeviceObj.road2 == xqDeviceObj.LED_CLOSE) {
				xqDeviceObj.road2 = xqDeviceObj.LED_OPEN;
			} else {
				xqDeviceObj.road2 = xqDeviceObj.LED_CLOSE;
			}
			updataUi();
			if (mSave.getStringData("SysVoice").equals("YES")) {
				mxqVoicePlay.play();
			}
			if (mSave.getStringData("SysVibrator").equals("YES")) {
				xqVibratorUtil.Vibrate(mActivity, 100L);
			}
		}
	}
	
	private void road3press() {
		if (xqDevice.isOutLine) {
			xqTip.show(mContext, "设备离线");
		} else {
			xqFlag.pressFlag = 1;
			xqFlag.road3PressNum++;
			xqFlag.timeTick = 0;
			timeTick = 0;
			if (xqDeviceObj.road3 == xqDeviceObj.LED_CLOSE) {
				xqDeviceObj.road3 = xqDeviceObj.LED_OPEN;
			} else {
				xqDeviceObj.road3 = xqDeviceObj.LED_CLOSE;
			}
			updataUi();
			if (mSave.getStringData("SysVoice").equals("YES")) {
				mxqVoicePlay.play();
			}
			if (mSave.getStringData("SysVibrator").equals("YES")) {
				xqVibratorUtil.Vibrate(mActivity, 100L);
			}
		}
	}

	/**
	 * Runs on every return to the screen, so the cached device state, the press queue and the
	 * login are rebuilt each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		xqDeviceObj.reset();
		isShowReturn = false;
		xqLog.showLog(TAG, "onStart");
		xqDevice.reset();
		// The TCP handler must point at han before Login is sent, so that the connect and login
		// replies reach this activity.
		xqTcp.getTcp().mHandler = han;
		xqCmd.Login(xqDevice.deviceSn);
		xqFlag.reset();
		
		// The result comes back as a getLedNameSuccess message on han, which fills the panel
		// labels.
		xqGetDeviceFromJson.getLedName(mContext, han, xqDevice.deviceSn);
	}

	/**
	 * Schedules num on mHandler, first after fristDelay ms and then every delay ms. Further calls
	 * do nothing while a timer exists, so ticks never double up.
	 */
	public void addTime(int fristDelay, int delay, final Handler mHandler,
			final int num) {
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
	 * Cancelling the Timer and clearing the field lets a later addTime call start a fresh
	 * schedule.
	 */
	public void stoptime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The Timer thread would otherwise keep posting ticks to han after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		stoptime();

	}
}
