/*
 * Lists the device's timers and lets the user switch each one on or off, delete one after a
 * confirmation, or open TimerAddActivity to add one. viewInit clears the shared TimerPub.list and
 * binds the adapter to it. onStart then shows a loading dialog and asks httpThread for the timers
 * of xqDevice.deviceSn. The adapter's switch and long-click events and the request replies all
 * arrive as messages on han. TurnClick and LongClick hold the list index that ties each request to
 * its reply. onStart runs again whenever the user returns to this screen, for example from the add
 * screen, so the request is sent again.
 */
package com.spark.highmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.tcpandudp.xqDevice;
import com.spark.time.Timer1Adapter;
import com.spark.time.TimerPub;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSetFullView;

public class TimerActivity extends Activity {
	private final String TAG = "TimerActivity";
	Context mContext;
	TextView tvBack,tvAdd;
	ListView lvShow;
	Timer1Adapter adapter;
	Intent intent;
	
	xqDialog mxqDialog;
	
	xqHttpThread httpThread;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		
		mContext = TimerActivity.this;
		viewInit();
		// httpThread is given han, the handler whose cases process the xqConst timer replies.
		httpThread = new xqHttpThread(TimerActivity.this, han);
	}
	
	private void viewInit()
	{
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvAdd = (TextView)findViewById(R.id.tvAdd);
		tvAdd.setOnClickListener(listener);
		
		// Clearing before binding means the adapter shows an empty list until the timer request is
		// answered.
		TimerPub.list.clear();
		
		lvShow = (ListView)findViewById(R.id.lvShow);
		adapter = new Timer1Adapter(mContext, han, TimerPub.list);
		lvShow.setAdapter(adapter);
	}
	
	//监听事件
	private View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.tvBack:
				finish();
				break;
				
			case R.id.tvAdd:
				intent = new Intent(TimerActivity.this,TimerAddActivity.class);
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	
	};
	/**
	 * Holds the index chosen for deletion. It is read again when the dialog is confirmed and when
	 * TimerDelSuccess removes the entry, so it must stay the same between those steps.
	 */
	int LongClick = 0;
	/** Index of the timer whose on/off request is under way; a failure turns it back. */
	int TurnClick = 0;
	@SuppressLint("HandlerLeak") Handler han= new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			// msg.arg1 is the list index of the clicked entry. For example, an entry at "on"
			// becomes "off" locally, and "off" is sent for that entry's time.
			case 256: // on/off switch clicked in the list
				
				xqLog.showLog(TAG, "Turn onoff---------" + TimerPub.list.get(msg.arg1).getOnoff());
				
				String turnString = "off";
				// The entry is flipped locally before the request, so turnString always matches
				// the new local state; 34643 flips it back.
				TurnClick = msg.arg1;
				if(TimerPub.list.get(msg.arg1).getOnoff().equals("on"))
				{
					TimerPub.list.get(msg.arg1).setOnoff("off");
					turnString = "off";
				}
				else
				{
					TimerPub.list.get(msg.arg1).setOnoff("on");
					turnString = "on";
				}
				httpThread.TurnTimerStr(xqDevice.deviceSn,TimerPub.list.get(msg.arg1).getTime(), turnString);
				
				break;
				
			case 272: // list item long-clicked
				
				// The index starts at zero but the dialog counts from one, so a long click on
				// index 0 asks about group 1.
				final int groupNumber = msg.arg1 + 1;
				LongClick = msg.arg1;
				xqTip.dialog(mContext, han, "删除定时器", "您确认删除第" + groupNumber + "组定时器吗？", "确认", false);
				
				break;
				
			case xqConst.DialogPressSure: // deletion confirmed
				
				//删除定时器
				
				httpThread.DelTimerStr(xqDevice.deviceSn, TimerPub.list.get(LongClick).getTime());
				
				break;
				
			// The entry was already flipped before the request, so only a redraw is needed.
			case xqConst.TimerTurnSuccess: // timer modified
				adapter.notifyDataSetChanged();
				break;
				
			case xqConst.TimerDelSuccess: // timer deleted
				
				// Removes the entry by the index saved at the long click.
				TimerPub.list.remove(LongClick);
				adapter.notifyDataSetChanged();
				xqTip.show(mContext, "删除定时器成功");
				break;
				
			case xqConst.TimerDelFail: // deletion failed
				xqTip.show(mContext, "删除定时器失败");
				break;
				
			case xqConst.TimerTurnFail: // modification failed
				// Uses the index saved in TurnClick when the request was sent. The ternary swaps
				// "on" and "off", which returns the entry to its state before the click.
				TimerPub.list.get(TurnClick).setOnoff(TimerPub.list.get(TurnClick).getOnoff().equals("on") ? "off" : "on");
				adapter.notifyDataSetChanged();
				xqTip.show(mContext, "更改失败");
				break;
				
			case xqConst.TimerGetSuccess: // timer list loaded
				// Success, JSON error and failure each close the loading dialog, so it is closed
				// whichever of these replies arrives.
				if(mxqDialog != null)
					mxqDialog.dismiss();
				adapter.notifyDataSetChanged();
				break;
				
			case xqConst.JsonDataError: // timer list JSON error
			{
				if(mxqDialog != null)
					mxqDialog.dismiss();
				xqLog.showLog(TAG, "---------JsonDataError----------");
			}
				break;
				
			case xqConst.TimerGetFail: // timer list request failed
				if(mxqDialog != null)
					mxqDialog.dismiss();
				break;
			}
		}
	};
	
	protected void onStart() {
		super.onStart();
		xqLog.showLog(TAG, "onStart");
		
		// A new dialog replaces the field on each onStart. It is shown before the request goes
		// out, so any reply can close it.
		mxqDialog = new xqDialog(mContext,han);
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("正在获取数据", false);
		
		httpThread.checkTimer(xqDevice.deviceSn);
		
	};
	
	protected void onDestroy() 
	{
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		// Closes the dialog if the screen is destroyed while a load is still pending.
		if(mxqDialog != null)
			mxqDialog.dismiss();
	}
}
