/*
 * Shows the first screen of adding a device through its hotspot and blinks a Wi-Fi icon until the
 * user moves on. A Timer thread posts a TimeTick message every 200 ms to the handler. The handler
 * swaps the icon's drawable on the thread that built the activity. The confirm button opens
 * AddDeviceAp2Activity and the back button finishes this screen. The timer is created once in
 * onCreate and cancelled in onDestroy.
 */
package com.spark.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.spark.smart.R;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSetFullView;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceAp1Activity extends Activity {

	private final String TAG = "AddDeviceAp1Activity";
	
	Timer timer;
	
	TextView wifi;	//wifi图标
	TextView tvBack;//返回键
	TextView tvSure;//确认键
	
	/**
	 * Position in the six-step blink cycle; it is only read and written by the handler.
	 */
	int timeTick = 0;
	
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case xqConst.TimeTick:
				timeTick++;
				// Wraps the count to 0..5. Values 0 and 2 show green, 1 and 3 show grey, and 4 and
				// 5 leave the icon grey. So the icon blinks twice, then holds grey for two ticks
				// (400 ms).
				if (timeTick >= 6) {
					timeTick = 0;
				}
				switch (timeTick) {
				case 0:
					wifi.setBackgroundResource(R.drawable.icon_wifi_55f64c);
					break;
				case 1:
					wifi.setBackgroundResource(R.drawable.icon_wifi_bfbfbf);
					break;
				case 2:
					wifi.setBackgroundResource(R.drawable.icon_wifi_55f64c);
					break;
				case 3:
					wifi.setBackgroundResource(R.drawable.icon_wifi_bfbfbf);
					break;
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddeviceap1);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");

		// The first tick comes 200 ms later and is handled after onCreate returns, so wifi is
		// already set by viewInit below.
		addTime(200, 200, han, xqConst.TimeTick); //wifi图标颜色闪烁
		
		viewInit();
		
		// Adds this activity to the shared activity list.
		xqActivityList.list.add(this);
	}

	private void viewInit() {
		wifi = (TextView) findViewById(R.id.wifi);
		
		tvSure = (TextView)findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
		
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		
		
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
				case R.id.tvBack:
					finish();
					break;
				case R.id.tvSure:
					intent = new Intent(AddDeviceAp1Activity.this, AddDeviceAp2Activity.class);
					startActivity(intent);
					break;
				
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		stoptime();
	}

	public void addTime(int fristDelay, int delay, final Handler mHandler,
			final int num) {

		// Only one timer runs at a time: a repeat call while one exists returns without
		// scheduling.
		if (timer == null) {
			timer = new Timer();
		} else {
			return;
		}

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(num);
			}

		}, fristDelay, delay);

	}
	
	public void stoptime() {

		if (timer != null) {
			timer.cancel();
			// Clearing the field lets a later addTime create a new timer.
			timer = null;
		}
	}

}
