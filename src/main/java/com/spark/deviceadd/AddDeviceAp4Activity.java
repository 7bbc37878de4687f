/*
 * The final step of adding a device. It shows the serial number saved under "SmartLinkSN", with an
 * icon picked from its type code, and takes a nickname. It checks the nickname and the current
 * Wi-Fi, then sends an add request through the HTTP thread while a modal waiting dialog is shown.
 * The HTTP thread replies to the handler with AddDeviceSuccess or AddDeviceFail. Each reply closes
 * the dialog and shows a tip that holds the same handler. A later DialogPressSure message opens
 * the device main screen.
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
import android.widget.EditText;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.DeviceMainActivity;
import com.spark.smart.R;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqReplace;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备
 *
 */
public class AddDeviceAp4Activity extends Activity
{
	private final String TAG = "AddDeviceAp4Activity";
	EditText etDeviceName;
	
	TextView tvBack;
	TextView tvSure;
	TextView tvDeviceSn;
	TextView tvDeviceType;
	Context mContext;
	xqSave mSave;
	
	xqHttpThread httpThread;
	
	String deviceSN;
	String deviceName;
	
	xqDialog mxqDialog;
	
	int timeTick=0; //时间滴答
	Timer timer;    //定时器
	
	/**
	 * Runs on the main thread, so the HTTP thread's replies can touch the dialog and views here.
	 * TimeTick only counts, and nothing in this class starts the timer that would send it.
	 */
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
				//时间滴答加1
				timeTick=timeTick+1;
				break;
			case xqConst.AddDeviceFail:
				
				if(mxqDialog!=null)
				{
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				// The failure text is whatever the HTTP thread last stored in deviceMsg.
				xqTip.show(mContext, han,httpThread.deviceMsg);
				break;
			case xqConst.DialogPressSure: //回到设备主页并关闭活动列表
				Intent intent=new Intent(mContext, DeviceMainActivity.class);
				startActivity(intent);
				xqActivityList.exit();
				finish();
				break;	
			case xqConst.AddDeviceSuccess:
				
				if(mxqDialog!=null)
				{
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				xqTip.show(mContext, han,"设备添加成功");
				break;	
			}
		}
	};;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddeviceap4);
		
		//设置全屏
		xqSetFullView.set(this);
		
		xqLog.showLog(TAG, "onCreate");
		mContext = this;
		
		httpThread = new xqHttpThread(this,han);
		mSave = new xqSave(this);
		// The serial number is loaded before viewInit, because checkDeviceType and the serial
		// label both read it.
		deviceSN = mSave.getStringData("SmartLinkSN");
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
		etDeviceName = (EditText)findViewById(R.id.etDeviceName);
		
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvSure = (TextView)findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
		
		tvDeviceSn = (TextView)findViewById(R.id.tvDeviceSn);
		tvDeviceType = (TextView)findViewById(R.id.tvDeviceType);
		
		checkDeviceType(deviceSN);
		tvDeviceSn.setText(deviceSN);
	}
	
	private View.OnClickListener listener	=	new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvSure:
				
				String nickname = etDeviceName.getText().toString();
				if (nickname.length()<1) 
				{
					xqTip.show(mContext, "请输入昵称");
					return;
				}
				// A non-empty result from replaceStr in mode 4 counts as the nickname holding
				// special symbols.
				if (xqReplace.replaceStr(nickname, 4).length()!=0) 
				{
					xqTip.show(mContext, "昵称中不能含有特殊符号");
					return;
				}
				// Rejects the request while the phone is still joined to a device hotspot, since
				// the add request has to go out through the home router.
				if(wifiIsSmartDevice())
				{
					xqTip.show(mContext, "请连接到家中路由器的Wi-Fi");
					return;
				}
				// wifi是否切换成功
				if (!xqNetworkCheck.isNetworkAvailable(AddDeviceAp4Activity.this)) {
					xqTip.show(mContext, "Wi-Fi还未切换成功,可手动在设置中切换Wi-Fi");
					return;
				}
				
				deviceName = etDeviceName.getText().toString();
				
				// The credentials and serial are read again from storage at click time. The
				// credentials go into static xqDevice fields before the request is queued.
				xqDevice.loginPhone = mSave.getStringData("LoginPhone");
				xqDevice.loginPwd = mSave.getStringData("LoginPwd");
				deviceSN = mSave.getStringData("SmartLinkSN");
				
				httpThread.add1(xqDevice.loginPhone, xqDevice.loginPwd, deviceSN, deviceName);
			  
				// The dialog is built after the request is handed off. Touching outside it does
				// not close it, so in practice the success or failure message is what closes it.
				mxqDialog = new xqDialog(mContext, han);
				mxqDialog.startDialog();
				mxqDialog.setCanceledOnTouchOutside(false);
				//设置等待信息
				mxqDialog.setMessage("正在添加设备", false);
				break;
			default:
				break;
			}
		}
	};
	
	public void checkDeviceType(String sn)
	{
		// sn must be non-null and at least 9 characters long, or substring throws. Characters 6 to
		// 8 form the type code, so "ABCDEF002XYZ" gives "002" and the second drawable. Codes 001
		// and 101 share a drawable, and any other code leaves the background unchanged.
		String deviceTypePrefixNum=sn.substring(6,9); 
		//按序列号中的类型码设置图标
		if(deviceTypePrefixNum.equals("001"))
		{
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_jinghuaqi_039df5);
		}
		if(deviceTypePrefixNum.equals("002"))
		{
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_dengpao_039df5);
		}
		if(deviceTypePrefixNum.equals("003"))
		{
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_colorlight_039df5);
		}
		if(deviceTypePrefixNum.equals("004"))
		{
			tvDeviceType.setBackgroundResource(R.drawable.iconfront_socket_039df5);
		}
		if(deviceTypePrefixNum.equals("101"))
		{
			tvDeviceType.setBackgroundResource(R.drawable.iconfont_jinghuaqi_039df5);
		}
	}
	
	/**
	 * Returns true only when getWiFiInfomation succeeds and xqWiFi.SSID has exactly 15 characters
	 * starting with "YT01ZR". Any other SSID, or a failed lookup, returns false.
	 */
	public boolean wifiIsSmartDevice(){
		boolean flag = false;
		//网络检测
		if (xqNetworkCheck.getWiFiInfomation(mContext)) {
			if (xqWiFi.SSID.length()==15) {
				if (xqWiFi.SSID.substring(0, 6).equals("YT01ZR")) {
					flag = true;
				}
			}
		}
		
		return flag;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		// Cancelling here stops a running timer from posting to the handler after the screen is
		// gone.
		stoptime();
	}
	/*****************************************************************
	 * 功能: 开启定时器
	 ****************************************************************/
	public void addTime(int fristDelay,int delay,final Handler mHandler,final int num)
	{
		// The null check turns a second call into a no-op while a timer is live. The task runs on
		// the Timer's own thread, so it only posts message num and never touches views.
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
			// Setting the field back to null lets a later addTime create a fresh Timer, because a
			// cancelled Timer cannot be scheduled again.
			timer.cancel();
	    	timer =null;
	    	
		}
	}
}
