/*
 * The first screen of the router-based add flow. A 200 ms timer makes a Wi-Fi icon blink while the
 * user chooses to continue or switch to the hotspot-based flow. The TimerTask posts TimeTick to
 * the handler, which swaps the icon on the main thread, and onDestroy cancels the timer.
 * Continuing requires getWiFiInfomation to succeed first.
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备
 *
 */
public class AddDeviceSta1Activity extends Activity
{
	private final String TAG = "AddDeviceSta1Activity";
	TextView tvBack;
	TextView tvSure;
	TextView tvWiFi;
	TextView wifi;
	
	Context mContext;
	
	/**
	 * Goes up by one on each TimeTick message, and its parity picks the icon.
	 */
	int timeTick=0; //时间滴答
	Timer timer;    //定时器
	
	@SuppressLint("HandlerLeak")
	Handler han	=	new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case xqConst.TimeTick:
				//每200ms执行一次，时间滴答加1
				timeTick=timeTick+1;
				//wifi闪动
				if (timeTick % 2 ==0) 
				{
					wifi.setBackgroundResource(R.drawable.icon_wifi_55f64c);
				}else
				{
					wifi.setBackgroundResource(R.drawable.icon_wifi_bfbfbf);
				}
				break;
			}
		}
	};;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevicesta1);
		
		//设置全屏
		xqSetFullView.set(this);
		
		xqLog.showLog(TAG, "onCreate");
		mContext = this;
		//每200ms执行一次
		addTime(200,200,han,xqConst.TimeTick);
		//初始化各控件
		viewInit();
		//添加当前活动列表
		xqActivityList.list.add(this);
	}
	
	/*****************************************************************
	 * 功能: 控件初始化
	 ****************************************************************/
	private void viewInit()
	{
		wifi = (TextView)findViewById(R.id.wifi);
		tvSure = (TextView)findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvWiFi = (TextView)findViewById(R.id.tvWiFi);
		tvWiFi.setOnClickListener(listener);
		
		
	}
	
	private View.OnClickListener listener	=	new View.OnClickListener() 
	{
		// A single Intent field is shared by both navigation cases and replaced on every click.
		Intent intent;
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.tvBack: //返回
				finish();
				break;
			case R.id.tvSure://配置设备
				//网络检测
				if (!xqNetworkCheck.getWiFiInfomation(mContext)) 
				{
					xqTip.show(mContext, "配置设备需先连接路由器Wi-Fi");
					return;
				}
				intent=new Intent(mContext,AddDeviceSta2Acticity.class);
				startActivity(intent);
				break;
			case R.id.tvWiFi://改用AP方式添加
				intent=new Intent(mContext,AddDeviceAp1Activity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		stoptime();
	}
	/*****************************************************************
	 * 功能: 开启定时器
	 ****************************************************************/
	public void addTime(int fristDelay,int delay,final Handler mHandler,final int num)
	{
		// Repeated calls do nothing while a timer exists, so the blink never runs twice as fast.
		if (timer==null) 
		{
			timer = new Timer();
			timer.schedule(new TimerTask() 
			   {
				   public void run() 
				   {
					   mHandler.sendEmptyMessage(num);
				   }
			   },
			   fristDelay,delay);//首次延时fristDelay,之后每delay毫秒执行一次
			
		}
		
	  
	}
	/*****************************************************************
	 * 功能: 关闭定时器
	 ****************************************************************/
	public void stoptime()
	{
		if(timer!=null)
		{
			// Cancelling stops further TimeTick posts, and the null lets addTime schedule again
			// later.
			timer.cancel();
	    	timer =null;
		}
	}
}
