/*
 * Reads the Wi-Fi password for the connected network, saves it per SSID and starts an Esptouch
 * smart-config run on a background AsyncTask while a progress dialog is shown. A one-second Timer
 * posts TimeTick messages to the handler. While startConfig is set, each tick advances timeTick,
 * updates the dialog's percentage and, every fifth tick, asks xqHttpThread to poll for serial
 * numbers. A run ends through stopSmart, on timeout, a DismissDialog message or a SmartLinkSuccess
 * message; the last also opens AddDeviceSta3Activity. The timer is created in onStart and
 * cancelled in onStop and onDestroy.
 */
package com.spark.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.espsmart.EspWifiAdminSimple;
import com.spark.espsmart.EsptouchTask;
import com.spark.espsmart.IEsptouchListener;
import com.spark.espsmart.IEsptouchResult;
import com.spark.espsmart.IEsptouchTask;
import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceSta2Acticity extends Activity {

	private final String TAG = "AddDeviceSta2Acticity";
	Context mContext;

	/**
	 * Ticks allowed before a run is abandoned, and the denominator of the shown percentage.
	 */
	private final int MAX_PROGRESS = 120;
	EditText mEditSSID, mEditPassword;

	/**
	 * Seconds elapsed in the current run; zeroed when a run starts and in stopSmart.
	 */
	int timeTick;
	
	int whitch;

	Timer timer;
	/**
	 * Gates tick handling, so the counter only moves between a tvSure tap and the next stopSmart.
	 */
	boolean startConfig;

	/**
	 * Assigned on the AsyncTask's worker thread in doInBackground; stopSmart interrupts it and
	 * nulls it from the main thread.
	 */
	private IEsptouchTask mEsptouchTask;
	private EspWifiAdminSimple mWifiAdmin;

	/**
	 * Created in onPreExecute; stopSmart dismisses it and sets it to null, so later handler cases
	 * must check it.
	 */
	xqDialog mxqDialog;

	xqSave mSave;

	xqHttpThread httpThread;
	
	TextView tvBack,tvSure;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevicesta2);
		xqLog.showLog(TAG, "onCreate");
		xqSetFullView.set(this);
		mSave = new xqSave(this);
		mContext = this;
		viewInit();
		startConfig = false;

		mWifiAdmin = new EspWifiAdminSimple(this);
		// Replies from xqHttpThread arrive as messages on this activity's handler.
		httpThread = new xqHttpThread(this, handler);
		
		xqLog.showLog(TAG, "配置设备："+mSave.getStringData("AddDeviceSn"));
	}

	private void viewInit() {
		mEditSSID = (EditText) findViewById(R.id.mEditSSID);
		mEditPassword = (EditText) findViewById(R.id.mEditPassword);
		// The SSID is filled in from xqWiFi.SSID in onStart, so only the password can be edited.
		mEditSSID.setEnabled(false);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvSure = (TextView) findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvSure:
				if (!xqNetworkCheck.getWiFiInfomation(mContext)) {
					whitch = 0;
					xqTip.show(mContext,handler, "请连接Wi-Fi");
					return;
				}
				xqWiFi.PWD = mEditPassword.getText().toString();
				// Keyed by "SSID:" plus the network name, which is what onStart reads to prefill
				// the password next time.
				mSave.saveStringData("SSID:"+xqWiFi.SSID, xqWiFi.PWD);
				startConfig = true;
				// Zeroed before the task starts so the dialog begins at 0% and the timeout counts
				// from this tap.
				timeTick = 0;
				String apSsid = xqWiFi.SSID;
				String apBssid = mWifiAdmin.getWifiConnectedBssid();
				String apPassword = xqWiFi.PWD;

				String isSsidHiddenStr = "NO";

				xqLog.showLog(TAG, "Smart connection with : ssid =" + apSsid
						+ "-" + "apBssid:"
						+ apBssid);
				// Parameters are ssid, bssid, password and hidden flag in that order;
				// doInBackground does not read the fifth.
				new EsptouchAsyncTask3().execute(apSsid, apBssid, apPassword,
						isSsidHiddenStr, "NO");
				break;
			}
		}
	};

	/**
	 * Logs each device the Esptouch listener reports, posting the work to the UI thread.
	 */
	private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String text = result.getBssid() + " is connected to the wifi";
				xqLog.showLog(TAG, text);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by onPostExecute once per successful result; the dialog may already be gone,
			// hence the null check.
			case 1:
				is_sendSmartLinkUserUdp = true;
				if (mxqDialog != null)mxqDialog.setMessage("正在通讯", false);
				xqLog.showLog(TAG, "配置完成------用时:"+timeTick+"秒");
				break;
			case xqConst.TimeTick:
				// timer tick sent once per second by addTime
				if (startConfig) {
					timeTick++;
					// With MAX_PROGRESS 120 this fires on tick 121, about two minutes after the
					// tap.
					if (timeTick > MAX_PROGRESS) {
						stopSmart();
						xqTip.show(mContext, "配置失败，请检查Wi-Fi密码是否正确");			
						break;
					}else{
						// Integer division: tick 30 gives 30*100/120 = 25, shown as "25%".
						mxqDialog.setProcess((timeTick * 100) / MAX_PROGRESS+"%");	
					}
					// Polls on ticks 5, 10, 15 and so on with the current SSID and password.
					if(timeTick%5 == 0){
						httpThread.getSmartLinkSn(xqWiFi.SSID,xqWiFi.PWD);
					}
				}
				break;
			case xqConst.DismissDialog:
				stopSmart();
				break;
			case xqConst.SmartLinkSuccess:
				// the device has been found after configuration
				xqLog.showLog(TAG, "配置成功------用时:"+timeTick+"秒");	
				stopSmart();		
				Intent intent = new Intent(mContext, AddDeviceSta3Activity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Each step is null-guarded, so it can run when no configuration is active, as onStart and
	 * onDestroy call it.
	 */
	private void stopSmart() {
		xqLog.showLog(TAG, "停止配置");
		startConfig = false;
		is_sendSmartLinkUserUdp = false;
		timeTick = 0;
		if (mxqDialog != null) {
			mxqDialog.dismiss();
			mxqDialog = null;
		}
		if (mEsptouchTask != null) {
			mEsptouchTask.interrupt();
			mEsptouchTask = null;
		}
	}

	private class EsptouchAsyncTask3 extends
			AsyncTask<String, Void, List<IEsptouchResult>> {
		/**
		 * Held only while this task instance builds mEsptouchTask.
		 */
		private final Object mLock = new Object();

		@Override
		protected void onPreExecute() {

			mxqDialog = new xqDialog(mContext, handler);
			mxqDialog.startDialog();
			mxqDialog.setCancelable(false);
			mxqDialog.setCanceledOnTouchOutside(false);
			mxqDialog.setCancelView(true);
			mxqDialog.setMessage("正在配置",false);
			// timeTick was just reset by the click, so this shows "0%".
			mxqDialog.setProcess(timeTick%100+"%");
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount;
			synchronized (mLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				boolean isSsidHidden = false;
				// Only the exact string "YES" marks the network hidden; the click always passes
				// "NO".
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				// Asks executeForResults for one device result.
				taskResultCount = 1;
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
						isSsidHidden,mContext);
				mEsptouchTask.setEsptouchListener(myListener);
			}
			// Blocks on the worker thread until the Esptouch task returns or is interrupted.
			return mEsptouchTask
					.executeForResults(taskResultCount);
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			
			IEsptouchResult firstResult = result.get(0);
			
			// When the first result is cancelled, nothing is logged and no message is sent.
			if (!firstResult.isCancelled()) {
			
				int count = 0;
				// 设置最多显示的结果个数
				int maxDisplayCount = 5;

				// Each successful result, up to five, is logged and sends message 1 to the
				// handler.
				if (firstResult.isSuc()) {
					StringBuilder sb = new StringBuilder();
					for (IEsptouchResult resultInList : result) {
						sb.append("Esptouch success, bssid = "+ resultInList.getBssid() + ",InetAddress = "+ resultInList.getInetAddress().getHostAddress()+"\n");
						count++;
						xqLog.showLog(TAG, "配置成功,bssid = "+ resultInList.getBssid() + ",InetAddress = "+ resultInList.getInetAddress().getHostAddress());
						handler.sendEmptyMessage(1);
						if (count >= maxDisplayCount) {
							break;
						}
					}
					// For example, seven results with five logged appends "there's 2 more
					// result(s)".
					if (count < result.size()) {
						sb.append("\nthere's " + (result.size() - count)
								+ " more result(s) without showing\n");
					}
					xqLog.showLog(TAG, sb.toString());
					
				} else {
					xqLog.showLog(TAG, "Esptouch fail");
				}
			}
		}
	}

	private IEsptouchListener myListener = new IEsptouchListener() {

		@Override
		public void onEsptouchResultAdded(IEsptouchResult result) {
			onEsptoucResultAddedPerform(result);
		}
	};

	/**
	 * Creates a timer only when none exists, so repeated onStart calls do not stack timers; the
	 * first message comes after fristDelay ms, then one every delay ms.
	 */
	public void addTime(int fristDelay, int delay, final Handler mHandler, final int num) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread; the Handler delivers the message on the thread it
					// was created on.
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

	/**
	 * Set by handler message 1 and cleared by stopSmart.
	 */
	boolean is_sendSmartLinkUserUdp = false;

	@Override
	protected void onStart() {
		super.onStart();
		// Clears any run left over from before the activity was hidden, then restarts the
		// one-second ticks.
		stopSmart();
		addTime(1000, 1000, handler, xqConst.TimeTick);
		if (!xqNetworkCheck.getWiFiInfomation(mContext)) {
			whitch = 0;
			xqTip.show(mContext,handler, "请连接Wi-Fi");
		}else{
			mEditSSID.setText(xqWiFi.SSID);
			xqWiFi.PWD = mSave.getStringData("SSID:"+xqWiFi.SSID);
			// A stored value of "NO" is shown as an empty password.
			if(xqWiFi.PWD.equals("NO"))xqWiFi.PWD="";
			mEditPassword.setText(xqWiFi.PWD);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here stops ticks while hidden; onStart creates a new timer.
		stoptime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		stoptime();
		stopSmart();
	}
}
