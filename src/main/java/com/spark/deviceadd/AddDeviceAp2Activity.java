/*
 * Shows the second hotspot-pairing screen, where the user must join the device's Wi-Fi before
 * going on. On confirm, wifiIsSmartDevice reads the current network into the shared xqWiFi.SSID
 * and checks its length and prefix. On a match it opens AddDeviceAp3Activity; otherwise it shows a
 * tip and stays on this screen. The back button finishes the activity, and onDestroy cancels any
 * timer that addTime started.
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
import android.widget.TextView;

import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceAp2Activity extends Activity {

	private final String TAG = "AddDeviceAp2Activity";
	
	Timer timer;
	
	Context mContext;
	TextView tvBack;
	TextView tvSure;
	
	int timeTick = 0;
	
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case xqConst.TimeTick:
				// Each TimeTick only raises this counter; nothing on screen changes.
				timeTick++;
				
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddeviceap2);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");

		mContext = this;
		viewInit();
		
		xqActivityList.list.add(this);
	}

	private void viewInit() {
		
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		
		tvSure = (TextView)findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		
		
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
				case R.id.tvBack:
					finish();
					break;
				case R.id.tvSure:
					
					// Moves on only while the phone is joined to a device hotspot. Otherwise the
					// tip asks the user to join it, and the screen stays open so they can retry.
					if(wifiIsSmartDevice() == true){
						intent = new Intent(AddDeviceAp2Activity.this, AddDeviceAp3Activity.class);
						startActivity(intent);
					}
					else{
						xqTip.show(mContext, "请连接智能设备的Wi-Fi");
					}
					
					break;
			}
		}
		
	};
	
	// The device hotspot SSID is 15 characters long and starts with "YT01ZR"
	public boolean wifiIsSmartDevice(){
		// The shared xqWiFi.SSID is read only when this lookup returns true.
		if(xqNetworkCheck.getWiFiInfomation(mContext))
		{
			// The length test runs first, so substring never gets a name shorter than six
			// characters. A 15-character name starting with the prefix passes; a 14-character one
			// fails.
			if(xqWiFi.SSID.length()==15&&xqWiFi.SSID.substring(0, 6).equals("YT01ZR"))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		// Cancels a running timer; does nothing if none was started.
		stoptime();
	}

	public void addTime(int fristDelay, int delay, final Handler mHandler,
			final int num) {

		// A second call while a timer exists is ignored, so ticks never double up.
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
			timer = null;
		}
	}

}
