/*
 * Shows a color wheel and a brightness bar for one saved device, and sends the chosen color and
 * brightness to it over TCP. The color and bar listeners write the values into the shared
 * xqDeviceObj fields and raise xqFlag press markers. A one-second timer posts TimeTick to the
 * handler, which keeps the TCP login alive with heartbeats or reconnects, then calls checkSendCmd
 * to send the pending changes once input has paused. onCreate makes this handler the target of TCP
 * events, and updataUi redraws the status text, preview circle, picker and bar from the device
 * state.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.spark.drawlight.ColorPicker;
import com.spark.drawlight.MyCircleView;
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
import com.spark.xqjava.xqVoicePlay;

import java.util.Timer;
import java.util.TimerTask;

public class LightColorActivity extends Activity implements ColorPicker.OnColorChangedListener {
	private final String TAG = "LightColorActivity";
	Context mContext;
	Activity mActivity;
	boolean isFristGo;
	Intent intent;
	xqSave mSave;
	xqVoicePlay mxqVoicePlay;
	private ColorPicker picker;
	private MyCircleView myCircleView;
	private xqSeekbar seekBar;
	xqDialog mxqDialog;
	/**
	 * alphaHex is the two-digit alpha prefix of the preview color "#AARRGGBB", and curColor holds
	 * the six RRGGBB digits.
	 */
	private String alphaHex = "00",curColor;
	TextView tvText;//界面显示状态
	TextView tvBack;
	
	Timer timer;
	byte[] byt;
	/**
	 * Counts ticks since the last heartbeat, login or user change. It is reset to zero on input so
	 * a heartbeat is not due in the middle of an edit.
	 */
	int timeTick;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {  
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case xqConst.TCPLoginSuccess:
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				xqCmd.heart(xqDevice.deviceSn);
				break;

			case xqConst.TimeTick:
				if (xqDevice.isLoginTcpServer) {
					timeTick++;
					// A heartbeat goes out every 21 ticks while logged in, because the count must
					// pass 20 before it is reset.
					if (timeTick > 20) {
						timeTick = 0;
						xqCmd.heart(xqDevice.deviceSn);
					}
				}
				if (!xqDevice.isLoginTcpServer) {
					xqDevice.loginTcpServerTime++;
					// While not logged in, every fourth tick closes and reopens the TCP link, and
					// resetTcpNum counts these retries.
					if (xqDevice.loginTcpServerTime >= 4) {
						xqDevice.resetTcpNum++;
						xqDevice.loginTcpServerTime = 0;
						xqLog.showLogv(TAG, "----重新连接Tcp----");
						xqTcp.getTcp().close();
						xqTcp.getTcp().connect();
					}
				}
				//---检查超时指令发送-----
				checkSendCmd();
				break;

			case xqConst.TCPControlSuccess:
				timeTick = 0;
				xqLog.showLog(TAG, "控制成功");
				xqLog.showToast(mContext, "控制成功");
				break;

			case xqConst.TcpDisConnect:
				// The check makes this run once per outage: netWorkError blocks repeats until
				// something clears it, and the tip gets this handler so its reply can come back
				// here.
				if (xqDevice.isLoginTcpServer && !xqDevice.netWorkError) {
					xqDevice.netWorkError = true;
					xqDevice.isLoginTcpServer = false;
					xqTcp.getTcp().close();
					xqDevice.reset();
					xqTip.show(mContext, handler, "网络异常,请检查网络");
				}
				break;

			case xqConst.TcpConnectSuccess:

				xqCmd.Login(xqDevice.deviceSn);
				break;

			case xqConst.DialogPressSure:
				finish();
				break;

			case xqConst.DismissDialog:
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				finish();
				break;

			case xqConst.DataIsUsed:
				updataUi();
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				break;

			case xqConst.DeviceOutLine:
				updataUi();
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				// An offline report still counts as a live server link, so the heartbeat count
				// restarts instead of reconnecting.
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				break;

			default:
				break;
			}

		};
	};
	/**
	 * Debounces input. Each change sets timeTick back to 0, so a batch is sent only on the second
	 * tick with no new change, about two seconds after the last move. The first batch after
	 * onCreate is cleared, not sent.
	 */
	private void checkSendCmd(){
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
			// When the device is off, only its on/off state is sent and the other changes are
			// dropped.
			if (xqDeviceObj.state == xqDeviceObj.STATE_CLOSE) {
				byte[] cmd1s = { 0x03, xqDeviceObj.OBJ_state, (byte) xqDeviceObj.state };
				xqCmd.control(xqDevice.deviceSn, cmd1s);
				xqFlag.reset();
				return;
				
			}
			xqFlag.sendDataNum = 0;
			// Each setting is a three-byte group: 0x03, the object id and the value. At most five
			// groups are written (state, red, green, blue, brightness), 15 bytes, so the 20-byte
			// buffer is enough. For example, a color and brightness change gives sendDataNum 4 and
			// a 12-byte command.
			byte[] cmds = new byte[20];
			if (xqFlag.powerPressNum>0) {
				cmds[xqFlag.sendDataNum*3+0] = 0x03;
				cmds[xqFlag.sendDataNum*3+1] = xqDeviceObj.OBJ_state;
				cmds[xqFlag.sendDataNum*3+2] = (byte) xqDeviceObj.state;
				xqFlag.sendDataNum++;
			}
			if (xqFlag.lightColorPressNum > 0) {
				cmds[xqFlag.sendDataNum*3+0] = 0x03;
				cmds[xqFlag.sendDataNum*3+1] = xqDeviceObj.OBJ_lightRed;
				cmds[xqFlag.sendDataNum*3+2] = (byte) xqDeviceObj.lightRed;
				xqFlag.sendDataNum++;
				cmds[xqFlag.sendDataNum*3+0] = 0x03;
				cmds[xqFlag.sendDataNum*3+1] = xqDeviceObj.OBJ_lightGreen;
				cmds[xqFlag.sendDataNum*3+2] = (byte) xqDeviceObj.lightGreen;
				xqFlag.sendDataNum++;
				cmds[xqFlag.sendDataNum*3+0] = 0x03;
				cmds[xqFlag.sendDataNum*3+1] = xqDeviceObj.OBJ_lightBlue;
				cmds[xqFlag.sendDataNum*3+2] = (byte) xqDeviceObj.lightBlue;
				xqFlag.sendDataNum++;

			}
			if (xqFlag.lightlumPressNum > 0) {
				cmds[xqFlag.sendDataNum*3+0] = 0x03;
				cmds[xqFlag.sendDataNum*3+1] = xqDeviceObj.OBJ_lumRGB;
				cmds[xqFlag.sendDataNum*3+2] = (byte) xqDeviceObj.lumRGB;
				xqFlag.sendDataNum++;
			}
			xqLog.showLog(TAG, "红色:" + xqHexToString.OneHextoStrhex((byte) xqDeviceObj.lightRed));
			xqLog.showLog(TAG, "绿色:" + xqHexToString.OneHextoStrhex((byte) xqDeviceObj.lightGreen));
			xqLog.showLog(TAG, "蓝色:" + xqHexToString.OneHextoStrhex((byte) xqDeviceObj.lightBlue));
			xqLog.showLog(TAG, "亮度:" + xqDeviceObj.lumRGB);
			

			// Trims the buffer to the filled groups so no zero bytes are sent.
			byte[] cmd = new byte[xqFlag.sendDataNum*3];
			xqCopy.copyBytes(cmds, 0, cmd, 0, cmd.length);
			xqCmd.control(xqDevice.deviceSn, cmd);
			
			
		}
		xqFlag.reset();
	}
	private void updataUi() {
		// Offline resets the preview to fully transparent red and locks the bar at 0.
		if (xqDevice.isOutLine) {
			tvText.setText("离线");
			alphaHex = "00";
			curColor = "FF0000";
			myCircleView.setColor("#"+alphaHex+curColor);
			seekBar.setProgress(0);
			seekBar.setTouchEnable(false);
		}else {
			String status;
			if (xqDeviceObj.state == xqDeviceObj.STATE_CLOSE) {
				status = "状态:关机";
				alphaHex = "00";
				myCircleView.setColor("#"+alphaHex+curColor);
				tvText.setText(status);
			}else {
				//---显示当前亮度-----
				long alphaValue = xqDeviceObj.lumRGB * 255L / 100L;
				alphaHex = xqHexToString.OneHextoStrhex((byte) alphaValue);
				//----显示当前颜色----
				curColor = xqHexToString.OneHextoStrhex((byte) xqDeviceObj.lightRed);
				curColor += xqHexToString.OneHextoStrhex((byte) xqDeviceObj.lightGreen);
				curColor += xqHexToString.OneHextoStrhex((byte) xqDeviceObj.lightBlue);
				// Builds an opaque ARGB int. Red 255, green 0 and blue 0 give 0xFFFF0000.
				int color = 0xff000000;
				color += (xqDeviceObj.lightRed<<16);
				color += (xqDeviceObj.lightGreen<<8);
				color += (xqDeviceObj.lightBlue);
				picker.setColor(color);
				myCircleView.setColor("#"+alphaHex+curColor);
				//---显示当前亮度条-----
				seekBar.setProgress(xqDeviceObj.lumRGB);
				// The bar can be moved only in RGB mode. In the other mode it still shows the
				// value but ignores touch.
				if (xqDeviceObj.lightMode == xqDeviceObj.LightMode_RGB) {
					//---彩色模式可调
					status = "状态:开机    模式:彩色";
					seekBar.setTouchEnable(true);
				}else {
					//---白色模式不可调
					status = "状态:开机    模式:白色";
					seekBar.setTouchEnable(false);
				}
				//----显示-----
				tvText.setText(status);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_lightcolor);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		
		mContext = LightColorActivity.this;
		mActivity = LightColorActivity.this;
		
		mSave = new xqSave(mContext);
		xqDevice.deviceSn = mSave.getStringData("ControlID");
		xqDevice.deviceName = mSave.getStringData("ControlName");
		xqLog.showLog(TAG, "设备:"+"deviceSn:"+xqDevice.deviceSn+",deviceName:"+xqDevice.deviceName);
		
		viewInit();
		// The first tick comes after 500 ms, then one every second.
		addTime(500, 1000, handler, xqConst.TimeTick);
		
		xqDeviceObj.reset();
		xqDevice.reset();
		// TCP events go to this screen's handler from now on. Login is sent after both resets so
		// it uses the freshly loaded deviceSn.
		xqTcp.getTcp().mHandler = handler;
		xqCmd.Login(xqDevice.deviceSn);
		
		xqFlag.reset();
		updataUi();
		isFristGo = true;
	}
	private void viewInit() {
		tvText = (TextView) findViewById(R.id.tvText);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		
		myCircleView = (MyCircleView) findViewById(R.id.midImg);
		
		picker = (ColorPicker) findViewById(R.id.picker);
		picker.setOnColorChangedListener(this);
		int color = picker.getColor();
		// For an opaque color such as 0xFF00FF00, toHexString gives "ff00ff00", and substring(2)
		// drops the alpha to leave "00ff00".
		curColor = Integer.toHexString(color).substring(2);
		myCircleView.setColor("#"+alphaHex+curColor);
		
		seekBar = (xqSeekbar) findViewById(R.id.seekBar3);
		myCircleView.setInnerCircleRadius((int) getResources().getDimension(R.dimen.x10));
		seekBar.setTouchEnable(true);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				//---进度值记录-亮度----
				xqDeviceObj.lumRGB = progress;
				
				long alphaValue = progress * 255L / 100L;
                alphaHex = xqHexToString.OneHextoStrhex((byte) alphaValue);
                // Pads the alpha to two digits, so the preview string keeps the "#AARRGGBB"
                // length.
                if (alphaHex.length() == 0) {
                	alphaHex = "00";
				}else if (alphaHex.length() == 1) {
					alphaHex = "0"+alphaHex;
				}
                myCircleView.setColor("#"+alphaHex+curColor);
                //---启动发送---
				xqFlag.pressFlag = 1;
				xqFlag.pressNum++;
				xqFlag.timeTick = 0;
				xqFlag.lightlumPressNum = 1;
				timeTick = 0;
			}
		});
	}
	@Override
	public void onColorChanged(int color) {
		curColor = Integer.toHexString(color).substring(2);
		myCircleView.setColor("#"+alphaHex+curColor);
		//----记录颜色值---
		xqDeviceObj.lightRed = (color>>16)&0xff;
		xqDeviceObj.lightGreen = (color>>8)&0xff;
		xqDeviceObj.lightBlue = (color)&0xff;
		//---启动发送---
		xqFlag.pressFlag = 1;
		xqFlag.pressNum++;
		xqFlag.timeTick = 0;
		xqFlag.lightColorPressNum = 1;
		timeTick = 0;
		
	}
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;

			default:
				break;
			}
		}
	};	

	/**
	 * Creates at most one timer. Its task runs on the timer thread and only posts message num, so
	 * the handler does the work on the thread it was created on. A second call while a timer
	 * exists does nothing.
	 */
	public void addTime(int fristDelay, int delay, Handler mHandler, int num) {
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
		// Stops the ticks and, unless a newer screen has taken the link, its messages, so the
		// handler gets no messages after the screen is gone.
		stoptime();
		if (xqTcp.getTcp().mHandler == handler) {
			xqTcp.getTcp().mHandler = null;
		}
	}

}
