/*
 * Builds a selectable list of device serial numbers from the JSON array saved under
 * "getSmartLinkSn" and lets the user toggle each row between "YES" and "NO". On confirm, exactly
 * one selection is required. That serial then overwrites the same saved key, AddDeviceSta4Activity
 * is started, xqActivityList.exit() is called and this activity finishes. Rows live in the static
 * xqDataBase.listsn, which the adapter and the click handlers share.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.snlist.SnAdapter;
import com.spark.snlist.SnObj;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AddDeviceSta3Activity extends Activity {

	private final String TAG = "AddDeviceSta3Activity";
	Context mContext;
	
	/**
	 * Only stoptime in onDestroy touches this timer.
	 */
	Timer timer;
	int timeTick = 0;
	
	xqDialog mxqDialog;
	
	xqSave mSave;
	
	ListView lvShow;
	
	SnAdapter adapter;
	
	TextView tvBack,tvSure;
	
	xqHttpThread httpThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevicesta3);
		xqSetFullView.set(this);
		xqLog.showLog(TAG,"onCreate");
		mContext = this;
		
		httpThread = new xqHttpThread(this, handler);
		mSave = new xqSave(this);
		getSn();
		viewInit();
		// Adds itself to the shared list that xqActivityList.exit() acts on.
		xqActivityList.list.add(this);
	}
	/**
	 * Clears the shared list first so re-entering does not duplicate rows. For example,
	 * '[{"sn":"A"},{"sn":"B"}]' yields two rows, both "NO". On a JSON error, the stack trace is
	 * printed and rows parsed before the error remain.
	 */
	private void getSn(){
		xqDataBase.listsn.clear();
		String json = mSave.getStringData("getSmartLinkSn");
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				SnObj mSnObj = new SnObj();
				mSnObj.sn = jsonArray.getJSONObject(i).getString("sn");
				mSnObj.selectSn = "NO";
				xqDataBase.listsn.add(mSnObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void viewInit() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvSure = (TextView) findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
		// The adapter gets the same list instance, so toggling a row and calling
		// notifyDataSetChanged redraws it.
		adapter = new SnAdapter(mContext,handler, xqDataBase.listsn);
		lvShow = (ListView) findViewById(R.id.lvShow);
		lvShow.setAdapter(adapter);
		lvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Read before the toggle, so the log below names the new state.
				String yesOrno = xqDataBase.listsn.get(position).getSelectSn();
				String sn = xqDataBase.listsn.get(position).getSn();
				// Any value other than "YES" becomes "YES".
				if(yesOrno.equals("YES"))xqDataBase.listsn.get(position).selectSn = "NO";
				else xqDataBase.listsn.get(position).selectSn = "YES";
				if(yesOrno.equals("YES"))xqLog.showLog(TAG, "设置:"+sn+"->NO");
				else xqLog.showLog(TAG, "设置:"+sn+"->YES");
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Messages are passed straight to the base class; this handler is given to xqHttpThread,
	 * SnAdapter and xqTip.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvSure:
				int selectedCount = 0;
				String selectedSn = null;
				// Counts selected rows and keeps the last selected serial, which is the only one
				// when the count is 1.
				for(int i = 0 ;i < xqDataBase.listsn.size() ;i++){
					if(xqDataBase.listsn.get(i).selectSn.equals("YES")){
						selectedCount++;
						selectedSn = xqDataBase.listsn.get(i).sn;
						xqLog.showLog(TAG, "配置到的SN为:"+xqDataBase.listsn.get(i).sn);
					}
				}
				if(selectedCount == 0){
					xqTip.show(mContext, handler, "请选择要添加的设备");
					return;
				}
				// Moves on only when exactly one serial is selected; only then does that serial
				// replace the saved JSON array, for AddDeviceSta4Activity to read.
				if(selectedCount == 1){
					 mSave.saveStringData("getSmartLinkSn",selectedSn);
					 Intent intent = new Intent(mContext, AddDeviceSta4Activity.class);
					 startActivity(intent);
					 xqActivityList.exit();
					 finish();
				}else{
					xqTip.show(mContext, handler, "请选择一个添加的设备");
				}
				break;
			}
		}
	};
		
	/**
	 * True only when the Wi-Fi check passes and the SSID is 15 characters starting with "YT01ZR".
	 * The length test runs first, so substring never sees a string shorter than six; a
	 * 14-character SSID with that prefix returns false.
	 */
	public boolean wifiIsSmartDevice() {
		if(xqNetworkCheck.getWiFiInfomation(mContext) && xqWiFi.SSID.length() == 15 && xqWiFi.SSID.substring(0, 6).equals("YT01ZR"))return true;
		else return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG,"onDestroy");
		stoptime();
	}
	/**
	 * Creates a timer only if none exists; it sends message num to mHandler after fristDelay ms,
	 * then every delay ms.
	 */
	public void addTime(int fristDelay, int delay,final Handler mHandler, final int num) {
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
	 * Cancels and drops the timer so a later addTime can create a new one.
	 */
	public void stoptime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
