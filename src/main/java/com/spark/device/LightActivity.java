/*
 * Shows and controls one networked light: power, white or colour mode, and white brightness, drawn
 * as a tinted circle and a seek bar. onStart resets the shared device state, routes TCP events to
 * this activity's handler, logs in with the saved serial and starts a timer that posts a TimeTick
 * message every second. Button and seek bar actions change the shared xqDeviceObj fields and set
 * xqFlag counters. Each tick, checkSendCmd turns these into one batched control command once input
 * has settled. Server replies arrive as handler messages, which refresh the UI through updataUi
 * and close the progress dialog.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spark.drawlight.MyCircleView;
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
import com.spark.xqjava.xqCopy;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqFlag;
import com.spark.xqjava.xqHexToString;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSeekbar;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqVibratorUtil;
import com.spark.xqjava.xqVoicePlay;

import java.util.Timer;
import java.util.TimerTask;

public class LightActivity extends Activity {
	private final String TAG = "LightActivity";
	/**
	 * RGB hex digits placed after the two alpha digits to form the "#AARRGGBB" colour of the
	 * circle.
	 */
	private static String curColor = "B2DFEE";
	xqSave mSave;
	ImageView ivPower;
	TextView tvBack, tvMore;
	RelativeLayout rlwhite, rllight, rltimer, rlshare;
	Context mContext;
	Activity mActivity;
	TextView tvText, tvName;
	private xqSeekbar seekBar;
	private MyCircleView myCircleView;

	byte[] bytes;
	xqDialog mxqDialog;
	xqVoicePlay mxqVoicePlay;
	Intent intent;
	/**
	 * Two hex digits of opacity for the circle; "00" makes it fully transparent, which is used for
	 * off and offline.
	 */
	private String alpha = "00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		mContext = this;
		mActivity = this;
		mSave = new xqSave(mContext);
		xqDevice.deviceSn = mSave
				.getStringData("ControlID");
		xqDevice.deviceName = mSave
				.getStringData("ControlName");
		xqLog.showLog(TAG, "设备:deviceSn:" + xqDevice.deviceSn + ",deviceName:"
				+ xqDevice.deviceName);
		viewInit();
		mxqDialog = new xqDialog(this.mContext, handler);
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("正在获取数据", false);
		mxqVoicePlay = new xqVoicePlay(this);
		isFristGo = true;
	}

	private void viewInit() {
		tvText = (TextView) findViewById(R.id.tvText);
		rltimer = (RelativeLayout) findViewById(R.id.rltimer);
		rltimer.setOnClickListener(listener);
		rlwhite = (RelativeLayout) findViewById(R.id.rlwhite);
		rlwhite.setOnClickListener(listener);
		rllight = (RelativeLayout) findViewById(R.id.rllight);
		rllight.setOnClickListener(listener);
		rlshare = (RelativeLayout) findViewById(R.id.rlshare);
		rlshare.setOnClickListener(listener);
		tvMore = (TextView) findViewById(R.id.tvMore);

		tvMore.setOnClickListener(listener);
		tvMore.setVisibility(View.GONE);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(xqDevice.deviceName);
		ivPower = (ImageView) findViewById(R.id.ivPower);
		ivPower.setOnClickListener(listener);
		seekBar = (xqSeekbar) findViewById(R.id.sb);
		myCircleView = (MyCircleView) findViewById(R.id.midImg);
		seekBar.setTouchEnable(true);
		// onProgressChanged ignores fromUser. So updataUi's own setProgress calls also mark a
		// brightness change as pending. isFristGo is what keeps the first such change from being
		// sent.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				xqDeviceObj.lumWhite = progress;
				// Map brightness 0..100 to an alpha value 0..255
				long alphaValue = progress * 255L / 100L;
				alpha = xqHexToString.OneHextoStrhex((byte) alphaValue);
				// Pads the helper's output to the two digits the colour string needs.
				if (alpha.length() == 0) {
					alpha = "00";
				} else if (alpha.length() == 1) {
					alpha = "0" + alpha;
				}
				myCircleView.setColor("#" + alpha + curColor);
				// Resetting xqFlag.timeTick on every change postpones the send, so a drag is sent
				// once, two ticks after it stops. Resetting timeTick also delays the next
				// heartbeat.
				xqFlag.pressFlag = 1;
				xqFlag.pressNum++;
				xqFlag.timeTick = 0;
				xqFlag.lightlumPressNum = 1;
				timeTick = 0;
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				LightActivity.this.finish();
				break;
			case R.id.tvMore:
				intent = new Intent(LightActivity.this.mContext, HighModeActivity.class);
				LightActivity.this.startActivity(intent);
				break;
			// Power skips buttonReset, so it works even while the device is off. updataUi gives
			// instant local feedback; the command itself goes out later from checkSendCmd.
			case R.id.ivPower:
				{
					xqFlag.pressFlag = 1;
					xqFlag.pressNum++;
					xqFlag.timeTick = 0;
					xqFlag.powerPressNum++;
					timeTick = 0;
					isFristGo = false;
					if (xqDeviceObj.state == xqDeviceObj.STATE_OPEN) {
						xqDeviceObj.state = xqDeviceObj.STATE_CLOSE;
					} else {
						xqDeviceObj.state = xqDeviceObj.STATE_OPEN;
					}
					updataUi();
					if (mSave
							.getStringData("SysVoice")
							.equals("YES")) {
						mxqVoicePlay.play();
					}
					if (mSave.getStringData(
							"SysVibrator")
							.equals("YES")) {
						xqVibratorUtil.Vibrate(mActivity, 100L);
					}
				}
				break;
			case R.id.rlwhite:
				// buttonReset returns true, after showing a tip, when the device is offline or
				// off; the press is then ignored.
				if (buttonReset(false) == false) {
					xqFlag.pressFlag = 1;
					xqFlag.pressNum++;
					xqFlag.timeTick = 0;
					xqFlag.lightModePressNum++;
					timeTick = 0;
					isFristGo = false;
					xqDeviceObj.lightMode = xqDeviceObj.LightMode_White;
					updataUi();
					if (mSave
							.getStringData("SysVoice")
							.equals("YES")) {
						mxqVoicePlay.play();
					}
					if (mSave.getStringData(
							"SysVibrator")
							.equals("YES")) {
						xqVibratorUtil.Vibrate(mActivity, 100L);
					}
				}
				break;
			case R.id.rllight:
				if (buttonReset(false) == false) {
					if (mSave
							.getStringData("SysVoice")
							.equals("YES")) {
						mxqVoicePlay.play();
					}
					if (mSave.getStringData(
							"SysVibrator")
							.equals("YES")) {
						xqVibratorUtil.Vibrate(mActivity, 100L);
					}
					// If colour mode is already active, only the colour screen opens and nothing
					// is sent. Otherwise the mode change is queued, and the screen opens from the
					// handler on LightModeControlSuccess.
					if (xqDeviceObj.lightMode == xqDeviceObj.LightMode_RGB) {
						intent = new Intent(LightActivity.this.mContext,
								LightColorActivity.class);
						LightActivity.this.startActivity(intent);
						return;
					}
					xqFlag.pressFlag = 1;
					xqFlag.pressNum++;
					xqFlag.timeTick = 0;
					xqFlag.lightModePressNum++;
					timeTick = 0;
					isFristGo = false;
					xqDeviceObj.lightMode = xqDeviceObj.LightMode_RGB;
					mxqDialog = new xqDialog(LightActivity.this.mContext,
							handler);
					mxqDialog.startDialog();
					mxqDialog.setCanceledOnTouchOutside(false);
					mxqDialog.setMessage("正在却换到彩色模式", false);
				}
				break;
			case R.id.rltimer:
				intent = new Intent(LightActivity.this.mContext, TimerActivity.class);
				LightActivity.this.startActivity(intent);
				break;
			case R.id.rlshare:
				// Users whose saved role is "other" may not open the share screen.
				if (mSave.getStringData(
						"ControlRoot").equals("other")) {
					xqTip.show(mContext, "您没有权限操作");
					return;
				}
				intent = new Intent(LightActivity.this.mContext, ShareActicity.class);
				LightActivity.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Offline: the circle is transparent, the seek bar is at 0 and locked. Off: the circle is
	 * transparent only. On: opacity follows lumWhite, and the seek bar is enabled only in white
	 * mode, since colour mode ignores white brightness.
	 */
	private void updataUi() {
		if (xqDevice.isOutLine) {
			tvText.setText("离线");
			alpha = "00";
			myCircleView.setColor("#" + alpha + curColor);
			seekBar.setProgress(0);
			seekBar.setTouchEnable(false);
		} else {
			if (xqDeviceObj.state == xqDeviceObj.STATE_CLOSE) {
				alpha = "00";
				myCircleView.setColor("#" + alpha + curColor);
				tvText.setText("状态:关机");
			} else {
				long alphaValue = xqDeviceObj.lumWhite * 255L / 100L;
				alpha = xqHexToString.OneHextoStrhex((byte) alphaValue);
				myCircleView.setColor("#" + alpha + curColor);
				seekBar.setProgress(xqDeviceObj.lumWhite);
				if (xqDeviceObj.lightMode == xqDeviceObj.LightMode_RGB) {
					tvText.setText("状态:开机    模式:彩色");
					seekBar.setTouchEnable(false);
				} else {
					tvText.setText("状态:开机    模式:白色");
					seekBar.setTouchEnable(true);
				}
				xqLog.showLog(TAG, "lumWhite:" + xqDeviceObj.lumWhite);
			}
		}
	}

	/**
	 * Counts ticks since the last heartbeat or server activity while logged in.
	 */
	int timeTick;
	/**
	 * True until the user presses a control; the first pending batch is then discarded instead of
	 * sent.
	 */
	boolean isFristGo;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case xqConst.DialogPressSure:
				LightActivity.this.finish();
				break;
			// Closes the dialog and also leaves the screen.
			case xqConst.DismissDialog:
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				LightActivity.this.finish();
				break;
			case xqConst.DataIsUsed:
				updataUi();
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				break;
			// Marking the client as logged in stops the reconnect loop in TimeTick and starts
			// heartbeats instead.
			case xqConst.DeviceOutLine:
				updataUi();
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				break;
			case xqConst.TcpConnectSuccess:
				// A fresh connection must log in again before control or heartbeat.
				xqCmd.Login(xqDevice.deviceSn);
				break;
			case xqConst.TcpDisConnect:
				// netWorkError makes only the first disconnect after login close the socket, reset
				// state and show the tip; later disconnect events do nothing.
				if (xqDevice.isLoginTcpServer && !xqDevice.netWorkError) {
					xqDevice.netWorkError = true;
					xqDevice.isLoginTcpServer = false;
					xqTcp.getTcp().close();
					xqDevice.reset();
					xqTip.show(mContext, handler, "网络异常,请检查网络");
				}
				break;
			case xqConst.TCPLoginSuccess:
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				xqCmd.heart(xqDevice.deviceSn);
				break;
			case xqConst.TCPControlSuccess:
				timeTick = 0;
				xqLog.showLog(TAG, "控制成功");
				xqLog.showToast(mContext, "控制成功");
				break;
			case xqConst.TimeTick:
				// Periodic timer tick: heartbeat, reconnect and pending commands
				if (xqDevice.isLoginTcpServer) {
					timeTick++;
					// With one tick per second, a heartbeat goes out on the 21st tick, roughly
					// every 21 seconds of silence.
					if (timeTick > 20) {
						timeTick = 0;
						xqCmd.heart(xqDevice.deviceSn);
					}
				}
				if (!xqDevice.isLoginTcpServer) {
					xqDevice.loginTcpServerTime++;
					// While not logged in, the socket is closed and reopened every fourth tick,
					// and resetTcpNum counts the retries.
					if (xqDevice.loginTcpServerTime >= 4) {
						xqDevice.resetTcpNum++;
						xqDevice.loginTcpServerTime = 0;
						xqLog.showLogv(TAG, "----重新连接Tcp----");
						xqTcp.getTcp().close();
						xqTcp.getTcp().connect();
					}
				}
				checkSendCmd();
				break;
			case xqConst.LightModeControlSuccess:
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				xqLog.showLog(TAG, "控制成功");
				intent = new Intent(LightActivity.this.mContext,
						LightColorActivity.class);
				LightActivity.this.startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Sends pending changes in two stages. The first tick after a change raises xqFlag.timeTick to
	 * 1 and returns, keeping the flags. The second tick reaches 2 and sends. If the device is off,
	 * only the power state is sent. Otherwise each changed item adds a 3-byte triple. Example:
	 * power and brightness changed gives sendDataNum 2 and a 6-byte command; all three give 9
	 * bytes of the 20-byte buffer. lumWhite (0..100) fits in a byte.
	 */
	private void checkSendCmd() {
		if (xqFlag.pressFlag == 1) {
			xqFlag.timeTick++;
			if (xqFlag.timeTick < 2) {
				return;
			}
			xqFlag.pressFlag = 0;
			if (isFristGo) {
				isFristGo = false;
				xqFlag.reset();
				return;
			}
			if (xqDeviceObj.state == xqDeviceObj.STATE_CLOSE) {
				byte[] cmds = new byte[] { 0x03, xqDeviceObj.OBJ_state, (byte) xqDeviceObj.state };
				xqCmd.control(xqDevice.deviceSn, cmds);
				xqFlag.reset();
				return;
			}
			// Each command takes three bytes: 0x03, attribute id, value
			xqFlag.sendDataNum = 0;
			byte[] cmds = new byte[20];
			if (xqFlag.powerPressNum > 0) {
				cmds[xqFlag.sendDataNum * 3 + 0] = 0x03;
				cmds[xqFlag.sendDataNum * 3 + 1] = xqDeviceObj.OBJ_state;
				cmds[xqFlag.sendDataNum * 3 + 2] = (byte) xqDeviceObj.state;
				xqFlag.sendDataNum++;
			}
			if (xqFlag.lightModePressNum > 0) {
				cmds[xqFlag.sendDataNum * 3 + 0] = 0x03;
				cmds[xqFlag.sendDataNum * 3 + 1] = xqDeviceObj.OBJ_lightMode;
				cmds[xqFlag.sendDataNum * 3 + 2] = (byte) xqDeviceObj.lightMode;
				xqFlag.sendDataNum++;
			}
			if (xqFlag.lightlumPressNum > 0) {
				cmds[xqFlag.sendDataNum * 3 + 0] = 0x03;
				cmds[xqFlag.sendDataNum * 3 + 1] = xqDeviceObj.OBJ_lumWhite;
				cmds[xqFlag.sendDataNum * 3 + 2] = (byte) xqDeviceObj.lumWhite;
				xqFlag.sendDataNum++;
			}
			byte[] cmd = new byte[xqFlag.sendDataNum * 3];
			xqCopy.copyBytes(cmds, 0, cmd, 0, cmd.length);
			xqCmd.control(xqDevice.deviceSn, cmd);
		}
		// Also runs on ticks with nothing pending, clearing any counters left without pressFlag.
		xqFlag.reset();
	}

	/**
	 * Returns true if the action must be blocked. With cmdIsPower false, a device that is off is
	 * also blocked. On false it marks a press as pending, so callers only update state.
	 */
	private boolean buttonReset(boolean cmdIsPower) {

		if (xqDevice.isOutLine) {
			xqTip.show(mContext, "设备离线");
			return true;
		}
		if (!cmdIsPower) {
			if (xqDeviceObj.state == xqDeviceObj.STATE_CLOSE) {
				xqTip.show(mContext, "设备已关机");
				return true;
			}
		}
		xqFlag.pressNum++;
		xqFlag.pressFlag = 1;
		xqFlag.timeTick = 0;
		timeTick = 0;
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		xqLog.showLog(TAG, "onStop");
		stoptime();
	}

	@Override
	protected void onStart() {
		// The handler is set before Login so the login reply reaches this activity. The shared
		// state is reset so the screen waits for fresh data from the device.
		super.onStart();
		xqLog.showLog(TAG, "onStart:" + seekBar.getProgress());
		addTime(500, 1000, handler, xqConst.TimeTick);
		xqDeviceObj.reset();
		xqDevice.reset();
		xqTcp.getTcp().mHandler = handler;
		xqCmd.Login(xqDevice.deviceSn);
		xqFlag.reset();
	}

	Timer timer;

	/**
	 * The null check stops a second timer from starting. The TimerTask runs on the timer's thread,
	 * so it only posts message num for the handler to process on its own thread.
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
	 * Clearing the field lets a later addTime create a new timer, since a cancelled Timer cannot
	 * be reused.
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
		// Also stops the timer here, in case onStop did not run first.
		stoptime();
	}
}
