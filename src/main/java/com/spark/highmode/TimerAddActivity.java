/*
 * Android screen for building one timer entry for the current device and submitting it. onCreate
 * reads the clock, seeds the hour and minute wheels, and fills a Timer1Obj with defaults. initView
 * then shows only the state or LED rows that fit the device serial number. Row taps open option
 * sheets whose picks come back to the handler han as message codes and set each row's text. Save
 * checks the time against TimerPub.list, derives cmdtype from the weekdays, copies row text into
 * the timer through doCmdGet, sends it with httpThread.AddTimerStr, and waits on han for
 * TimerAddSuccess or TimerAddFail.
 */
package com.spark.highmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqDeviceObj;
import com.spark.time.Timer1Obj;
import com.spark.time.TimerPub;
import com.spark.wheelview.OnWheelScrollListener;
import com.spark.wheelview.WheelView;
import com.spark.wheelview.adapter.NumericWheelAdapter;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqGetDeviceFromJson;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSetFullView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerAddActivity extends Activity {
	public static final String TAG = "TimerAddActivity";
	
	RelativeLayout state_rl,mode_rl,speed_rl,led1_rl,led2_rl,led3_rl;
	TextView tvState,tvMode,tvSpeed,tvled1,tvled2,tvled3,led_tx1,led_tx2,led_tx3;
	private TextView tvBack,tvSave;
	Timer1Obj mTimer1Obj;
	Context mContext;
	xqHttpThread httpThread;
	
	private TextView timer_tx1,timer_tx2;
	/**
	 * Index 0 is dat7, which the click handler treats as Sunday; dat1 to dat6 follow as Monday to
	 * Saturday. The two picture arrays and data_V are indexed by the same position, so all three
	 * must keep this order.
	 */
	private static int[] data_ID = new int[] { R.id.dat7,
	R.id.dat1,R.id.dat2, R.id.dat3,
	R.id.dat4, R.id.dat5,
	R.id.dat6
	};
	private static int[] data_Pic_light = new int[] { R.drawable.icon_data7_light,R.drawable.icon_data1_light, R.drawable.icon_data2_light,
		R.drawable.icon_data3_light,  R.drawable.icon_data4_light,
		R.drawable.icon_data5_light, R.drawable.icon_data6_light,
	};
	private static int[] data_Pic_dark = new int[] { R.drawable.icon_data7_dark,R.drawable.icon_data1_dark, R.drawable.icon_data2_dark,
		R.drawable.icon_data3_dark,  R.drawable.icon_data4_dark,
		R.drawable.icon_data5_dark, R.drawable.icon_data6_dark,
	};
	
	/**
	 * Sized from data_ID, so adding a day view means adding an id here and an icon at the same
	 * index in both picture arrays.
	 */
	private TextView[] data_V = new TextView[data_ID.length];
	
	private LayoutInflater inflater = null;
	View view = null;
	int intHour,intMin;
	LinearLayout timePicker;
	private WheelView hour,min;
	/**
	 * Kept equal to timer_tx2's text by onCreate and the scroll listener; the duplicate check
	 * reads this field, while the saved time is read from timer_tx2.
	 */
	private String timeString="00:00";
	xqDialog mxqDialog;
	
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeradd);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		// "HH:mm" gives a zero-padded 24-hour time, so characters 0-1 are the hour and 3-4 the
		// minute, e.g. "09:05" parses to 9 and 5. These must be set before getDataPick, which
		// moves the wheels to them.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		String date = sDateFormat.format(new Date());
		intHour = Integer.parseInt(date.substring(0, 2));
		intMin = Integer.parseInt(date.substring(3, 5));
		xqLog.showLog(TAG, "HOUR:"+intHour+",MIN:"+intMin);
		timeString = date;
		
		// The inflater must exist before getDataPick runs on the next lines.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		timePicker = (LinearLayout) findViewById(R.id.timePicker);
		timePicker.addView(getDataPick());
		mContext = this;
		initView();
		// The LED names arrive later as getLedNameSuccess on han, which writes into led_tx views,
		// so initView must have run first.
		xqGetDeviceFromJson.getLedName(mContext, han, xqDevice.deviceSn);
		timer_tx1.setText("定时时间");
		timer_tx2.setText(date);
		
		mTimer1Obj = new Timer1Obj();
		mTimer1Obj.sn = xqDevice.deviceSn;
		// With every weekday "off" the entry counts as one-shot until the user taps a day.
		mTimer1Obj.Wednesday = mTimer1Obj.Tuesday = mTimer1Obj.Monday = mTimer1Obj.Sunday = mTimer1Obj.Saturday = mTimer1Obj.Friday = mTimer1Obj.Thursday = "off";
		mTimer1Obj.onoff = "on";
		mTimer1Obj.cmdtype = "once";
		// Fields that doCmdGet does not overwrite for this device keep this initial value of 100
		// when sent.
		mTimer1Obj.mode = mTimer1Obj.speed = mTimer1Obj.state = 100;
		mTimer1Obj.led3 = mTimer1Obj.led2 = mTimer1Obj.led1 = 100;
		
		// Built with han so the add-timer result is delivered to this activity's handler.
		httpThread = new xqHttpThread(this, han);
		
	}
	
	private void initView() {
		led_tx1 = (TextView) findViewById(R.id.led_tx1);
		led_tx2 = (TextView) findViewById(R.id.led2_tx1);
		led_tx3 = (TextView) findViewById(R.id.led3_tx1);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvSave.setOnClickListener(listener);
		timer_tx1 = (TextView) findViewById(R.id.timer_tx1);
		timer_tx2 = (TextView) findViewById(R.id.timer_tx2);
		
		for (int i = 0; i < data_ID.length; i++) {
			data_V[i] = (TextView) findViewById(data_ID[i]);
			data_V[i].setOnClickListener(listener);
		}
		
		state_rl = (RelativeLayout) findViewById(R.id.state_rl);
		state_rl.setOnClickListener(listener);
		// Every optional row starts hidden; the prefix checks below reveal only those this model
		// uses, and mode_rl and speed_rl stay hidden in every branch.
		state_rl.setVisibility(View.GONE);
		mode_rl = (RelativeLayout) findViewById(R.id.mode_rl);
		mode_rl.setOnClickListener(listener);
		mode_rl.setVisibility(View.GONE);
		speed_rl = (RelativeLayout) findViewById(R.id.speed_rl);
		speed_rl.setOnClickListener(listener);
		speed_rl.setVisibility(View.GONE);
		led1_rl = (RelativeLayout) findViewById(R.id.led1_rl);
		led1_rl.setOnClickListener(listener);
		led1_rl.setVisibility(View.GONE);
		led2_rl = (RelativeLayout) findViewById(R.id.led2_rl);
		led2_rl.setOnClickListener(listener);
		led2_rl.setVisibility(View.GONE);
		led3_rl = (RelativeLayout) findViewById(R.id.led3_rl);
		led3_rl.setOnClickListener(listener);
		led3_rl.setVisibility(View.GONE);
		
		// The serial number prefix tells which rows this device model shows
		String snPrefix = xqDevice.deviceSn.substring(0, 9);
		if (snPrefix.equals("YT01ZR101") || snPrefix.equals("YT01ZR001")) {
			state_rl.setVisibility(View.VISIBLE);
		} else if(snPrefix.equals("YT01ZR002")){
			// The tenth serial character picks how many LED rows show, e.g. "2" shows led1 and
			// led2; any other value shows none.
			String num = xqDevice.deviceSn.substring(9, 10);
			Log.i(TAG, "---"+num);
			switch(num){
			case "1":
				led1_rl.setVisibility(View.VISIBLE);
				break;
			case "2":
				led1_rl.setVisibility(View.VISIBLE);
				led2_rl.setVisibility(View.VISIBLE);
				break;
			case "3":
				led1_rl.setVisibility(View.VISIBLE);
				led2_rl.setVisibility(View.VISIBLE);
				led3_rl.setVisibility(View.VISIBLE);
				break;
			}
			
		}else if (snPrefix.equals("YT01ZR003")) {
			state_rl.setVisibility(View.VISIBLE);
			
		}else if (snPrefix.equals("YT01ZR004")) {
			state_rl.setVisibility(View.VISIBLE);
		}
		tvState = (TextView) findViewById(R.id.tvState);
		tvMode = (TextView) findViewById(R.id.tvMode);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvled1 = (TextView) findViewById(R.id.tvled1);
		tvled2 = (TextView) findViewById(R.id.tvled2);
		tvled3 = (TextView) findViewById(R.id.tvled3);
	}
	
	// Copies the chosen states into mTimer1Obj; false if nothing was chosen
	private boolean doCmdGet() {
		// These prefix groups must match initView's, since this method reads only the rows that
		// initView made visible.
		String snPrefix = xqDevice.deviceSn.substring(0, 9);
		if (snPrefix.equals("YT01ZR101") || snPrefix.equals("YT01ZR001") || snPrefix.equals("YT01ZR004") || snPrefix.equals("YT01ZR003")) {
			String stateStr = tvState.getText().toString();
			Log.i(TAG, "STATE:"+stateStr);
			// Any text other than the two action words, including "不操作" or the layout's initial
			// text, blocks saving with a tip.
			if (stateStr.equals("开机")) {
				mTimer1Obj.state = xqDeviceObj.STATE_OPEN;
			} else if (stateStr.equals("关机")) {
				mTimer1Obj.state = xqDeviceObj.STATE_CLOSE;
			}else {
				xqTip.show(mContext, "请选择设备状态");
				return false;
			}
		}else if (snPrefix.equals("YT01ZR002")) {
			String num = xqDevice.deviceSn.substring(9, 10);
			switch(num){
			// A single-LED device shows only the led1 row, and its choice is stored in the led2
			// field.
			case "1":
				String led = tvled1.getText().toString();
				if (led.equals("开启")) {
					mTimer1Obj.led2 = xqDeviceObj.LED_OPEN;
				} else if (led.equals("关闭")) {
					mTimer1Obj.led2 = xqDeviceObj.LED_CLOSE;
				}else {
					xqTip.show(mContext, "请选择灯状态");
					return false;
				}
				break;
			case "2":
				// For two LEDs, the first row sets led1 and the second row sets led3; one chosen
				// row is enough, and the other keeps 100.
				boolean isGet = false;
				String ledName1 = tvled1.getText().toString();
				if (ledName1.equals("开启")) {
					mTimer1Obj.led1 = xqDeviceObj.LED_OPEN;
					isGet = true;
				} else if (ledName1.equals("关闭")) {
					mTimer1Obj.led1 = xqDeviceObj.LED_CLOSE;
					isGet = true;
				}
				
				String ledName3 = tvled2.getText().toString();
				if (ledName3.equals("开启")) {
					mTimer1Obj.led3 = xqDeviceObj.LED_OPEN;
					isGet = true;
				} else if (ledName3.equals("关闭")) {
					mTimer1Obj.led3 = xqDeviceObj.LED_CLOSE;
					isGet = true;
				}
				if(!isGet){
					xqTip.show(mContext, "请选择灯状态");
					return false;
				}
				break;
			case "3":
				// At least one of the three rows must have an on or off choice; unchosen LEDs keep
				// 100.
				boolean isGet2 = false;
				String ledName32 = tvled1.getText().toString();
				if (ledName32.equals("开启")) {
					mTimer1Obj.led1 = xqDeviceObj.LED_OPEN;
					isGet2 = true;
				} else if (ledName32.equals("关闭")) {
					mTimer1Obj.led1 = xqDeviceObj.LED_CLOSE;
					isGet2 = true;
				}
				
				String ledName2 = tvled2.getText().toString();
				if (ledName2.equals("开启")) {
					mTimer1Obj.led2 = xqDeviceObj.LED_OPEN;
					isGet2 = true;
				} else if (ledName2.equals("关闭")) {
					mTimer1Obj.led2 = xqDeviceObj.LED_CLOSE;
					isGet2 = true;
				}
				
				String ledState3 = tvled3.getText().toString();
				if (ledState3.equals("开启")) {
					mTimer1Obj.led3 = xqDeviceObj.LED_OPEN;
					isGet2 = true;
				} else if (ledState3.equals("关闭")) {
					mTimer1Obj.led3 = xqDeviceObj.LED_CLOSE;
					isGet2 = true;
				}
				
				if(!isGet2){
					xqTip.show(mContext, "请选择灯状态");
					return false;
				}
				break;
			}
			
		}
		// Reached also when the LED digit matches no case, leaving the timer unchanged.
		return true;
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvSave:
				// Exact text match on "HH:mm", so a second timer at the same minute is refused
				// before any other check.
				for (int i = 0; i < TimerPub.list.size(); i++) {
					String timStr = TimerPub.list.get(i).time;
					if(timStr.equals(timeString)){
						xqLog.showLog(TAG, "该时间已经存在");
						xqTip.show(mContext, "该时间已经存在");
						return;
					}
				}
				// Becomes "week" if any day is on, otherwise stays "once".
				mTimer1Obj.cmdtype = "week";
				if (mTimer1Obj.Monday.equals("off")
						&& mTimer1Obj.Tuesday.equals("off")
						&& mTimer1Obj.Wednesday.equals("off")
						&& mTimer1Obj.Thursday.equals("off")
						&& mTimer1Obj.Friday.equals("off")
						&& mTimer1Obj.Saturday.equals("off")
						&& mTimer1Obj.Sunday.equals("off")) {
					mTimer1Obj.cmdtype = "once";
				}
				// Runs after cmdtype is set; on false nothing is sent and the tip from doCmdGet
				// explains why.
				boolean isRight = doCmdGet();
				if (isRight) {
					mTimer1Obj.time = timer_tx2.getText().toString();
					
					httpThread.AddTimerStr(mTimer1Obj);
					// The request is sent on each valid tap, but a progress dialog is created only
					// when none exists; the handler nulls it on either result.
					if(mxqDialog == null){
						mxqDialog = new xqDialog(mContext, han);
						mxqDialog.startDialog();
						mxqDialog.setCanceledOnTouchOutside(false);
						mxqDialog.setMessage("正在提交数据", false);
					}
				}
				break;
			// Each day tap flips that day between "on" and "off" and swaps to the matching light
			// or dark icon at the same index.
			case R.id.dat7:
				if(mTimer1Obj.Sunday.equals("off")){
					mTimer1Obj.Sunday = "on";
					data_V[0].setBackgroundResource(data_Pic_light[0]);
				}else {
					mTimer1Obj.Sunday = "off";
					data_V[0].setBackgroundResource(data_Pic_dark[0]);
				}
				break;
			case R.id.dat1:
				if(mTimer1Obj.Monday.equals("off")){
					mTimer1Obj.Monday = "on";
					data_V[1].setBackgroundResource(data_Pic_light[1]);
				}else {
					mTimer1Obj.Monday = "off";
					data_V[1].setBackgroundResource(data_Pic_dark[1]);
				}
				break;
			case R.id.dat2:
				if(mTimer1Obj.Tuesday.equals("off")){
					mTimer1Obj.Tuesday = "on";
					data_V[2].setBackgroundResource(data_Pic_light[2]);
				}else {
					mTimer1Obj.Tuesday = "off";
					data_V[2].setBackgroundResource(data_Pic_dark[2]);
				}
				break;
				
			case R.id.dat3:
				if(mTimer1Obj.Wednesday.equals("off")){
					mTimer1Obj.Wednesday = "on";
					data_V[3].setBackgroundResource(data_Pic_light[3]);
				}else {
					mTimer1Obj.Wednesday = "off";
					data_V[3].setBackgroundResource(data_Pic_dark[3]);
				}
				break;
			case R.id.dat4:
				if(mTimer1Obj.Thursday.equals("off")){
					mTimer1Obj.Thursday = "on";
					data_V[4].setBackgroundResource(data_Pic_light[4]);
				}else {
					mTimer1Obj.Thursday = "off";
					data_V[4].setBackgroundResource(data_Pic_dark[4]);
				}
				break;
			case R.id.dat5:
				if(mTimer1Obj.Friday.equals("off")){
					mTimer1Obj.Friday = "on";
					data_V[5].setBackgroundResource(data_Pic_light[5]);
				}else {
					mTimer1Obj.Friday = "off";
					data_V[5].setBackgroundResource(data_Pic_dark[5]);
				}
				break;
				
			case R.id.dat6:
				if(mTimer1Obj.Saturday.equals("off")){
					mTimer1Obj.Saturday = "on";
					data_V[6].setBackgroundResource(data_Pic_light[6]);
				}else {
					mTimer1Obj.Saturday = "off";
					data_V[6].setBackgroundResource(data_Pic_dark[6]);
				}
				break;
			case R.id.state_rl:
				// The sheet reports the pick to han as 11, 12 or 13, where the row text is set;
				// the LED rows use 51-53, 61-63 and 71-73 the same way.
				xqTip.SheetItem(mContext, han, "设备状态", "开机", 11, "关机", 12, "不操作", 13);
				break;
			case R.id.led1_rl:
				xqTip.SheetItem(mContext, han, xqDevice.pnameled1, "开启", 51, "关闭", 52, "不操作", 53);
				break;
			case R.id.led2_rl:
				xqTip.SheetItem(mContext, han, xqDevice.pnameled2, "开启", 61, "关闭", 62, "不操作", 63);
				break;
			case R.id.led3_rl:
				xqTip.SheetItem(mContext, han, xqDevice.pnameled3, "开启", 71, "关闭", 72, "不操作", 73);
				break;
			}

		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success closes the screen; failure below keeps it open so the user can save again
			// with a fresh dialog.
			case xqConst.TimerAddSuccess:
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				finish();
				break;
			case xqConst.TimerAddFail:
				if (mxqDialog != null) {
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				xqTip.show(mContext, "添加定时器失败");
				break;
			case xqConst.getLedNameSuccess:
				led_tx1.setText(xqDevice.pnameled1);
				led_tx2.setText(xqDevice.pnameled2);
				led_tx3.setText(xqDevice.pnameled3);
				break;
			// Row text is the only place the picks are kept, so these strings must equal the ones
			// doCmdGet compares against.
			case 11:
				tvState.setText("开机");
				break;
			case 12:
				tvState.setText("关机");
				break;
			case 13:
				tvState.setText("不操作");
				break;
			case 35:
				xqTip.show(mContext, "定时设置错误");
				break;
			case 51:
				tvled1.setText("开启");
				break;
			case 52:
				tvled1.setText("关闭");
				break;
			case 53:
				tvled1.setText("不操作");
				break;
			case 61:
				tvled2.setText("开启");
				break;
			case 62:
				tvled2.setText("关闭");
				break;
			case 63:
				tvled2.setText("不操作");
				break;
			case 71:
				tvled3.setText("开启");
				break;
			case 72:
				tvled3.setText("关闭");
				break;
			case 73:
				tvled3.setText("不操作");
				break;
			}
			
		}
	};

	@SuppressLint("InflateParams")
	private View getDataPick() {
		// Inflated without a parent; the caller attaches it to timePicker.
		view = inflater.inflate(R.layout.wheel_date_picker, null);
		hour = (WheelView) view.findViewById(R.id.hour);
		// Range 0-23 starting at 0 makes each item index equal its hour, so
		// setCurrentItem(intHour) selects the current hour; the minute wheel does the same with
		// 0-59.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		hourAdapter.setLabel("时");
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(intHour);
		// Cyclic wheels let 23 scroll on to 0 and 59 to 0.
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener);
		
		min = (WheelView) view.findViewById(R.id.min);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		minAdapter.setLabel("分");
		min.setViewAdapter(minAdapter);
		min.setCurrentItem(intMin);
		min.setCyclic(true);
		min.addScrollingListener(scrollListener);
		
		hour.setVisibleItems(5);
		min.setVisibleItems(5);
		return view;
	}

	String minture[] = {"00分","10分","20分","30分","40分","50分"};
	
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			if(hour.getCurrentItem()<10){
				timeString = "0"+String.valueOf(hour.getCurrentItem());
			}else {
				timeString = String.valueOf(hour.getCurrentItem());
			}
			
			if(min.getCurrentItem()<10){
				timeString += ":"+"0"+String.valueOf(min.getCurrentItem());
			}else {
				timeString += ":"+ String.valueOf(min.getCurrentItem());
			}
			// timer_tx2 must be updated along with timeString, since save reads the time from this
			// view.
			timer_tx2.setText(timeString);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
}
