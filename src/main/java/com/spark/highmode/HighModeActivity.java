/*
 * Shows a menu screen whose back link closes it and whose two rows open TimerActivity and
 * ShareActicity. onCreate sets the layout, creates mSave and only then calls viewInit, which reads
 * the stored "ControlRoot" value to decide whether the share row is shown. All clicks go through
 * one listener that switches on the view id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.smart.R;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;

public class HighModeActivity extends Activity{
	
	private final String TAG = "HighModeActivity";
	Context mContext;
	
	TextView tvBack;
	RelativeLayout rlTimer,rlShare,rlwifi;
	
	xqSave mSave;
	
	
	
	
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_highmode);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		// mSave must be set before viewInit runs, because viewInit calls getStringData on it.
		mSave = new xqSave(this);
		mContext = HighModeActivity.this;
		viewInit();
	}

	private void viewInit() {
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		
		rlTimer = (RelativeLayout)findViewById(R.id.rlTimer);
		rlTimer.setOnClickListener(listener);
		rlShare = (RelativeLayout)findViewById(R.id.rlShare);
		rlShare.setOnClickListener(listener);
		// Only the exact value "other" hides the share row. GONE also frees the row's space in the
		// layout.
		if(mSave.getStringData("ControlRoot").equals("other"))
		{
			rlShare.setVisibility(View.GONE);
		}
	}
	 /**
	  * han has no cases, so every message falls to the empty default.
	  */
	 @SuppressLint("HandlerLeak") Handler han = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				switch(msg.what)
				{

				default:
					break;
				}
			}
		};
		
		//监听事件
		Intent intent;
		/**
		 * Both navigation cases reuse the intent field, building a new Intent on each click before
		 * starting the screen.
		 */
		private View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.tvBack:
					finish();
					break;
					
				case R.id.rlTimer:
					intent = new Intent(HighModeActivity.this,TimerActivity.class);
					startActivity(intent);
					break;
					
				case R.id.rlShare:
					intent = new Intent(HighModeActivity.this,ShareActicity.class);
					startActivity(intent);
					
					break;		
				default:
					break;
				}
			}
		
		};
		@Override
		protected void onStart() {
			super.onStart();
			xqLog.showLog(TAG, "onStart");
			
		}

		protected void onDestroy() {
			super.onDestroy();
			xqLog.showLog(TAG, "onDestroy");
		}
}
