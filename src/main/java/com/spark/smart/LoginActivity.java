/*
 * Login screen that checks a phone number and password, sends them through xqHttpThread, and opens
 * DeviceMainActivity once the server accepts them. Every result arrives as a message on the han
 * handler: HTTP replies, dialog dismissal, and ticks from a single Timer. That one timer either
 * ticks once a second to poll the saved city and fetch the AQI, or, after a successful login,
 * posts message 34 to navigate. Saved preferences in xqSave carry the credentials, last city, last
 * AQI and first-launch flag between runs.
 */
package com.spark.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.SparkApplication;
import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.pwd.PwdGetCodeActivity;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDate;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqReplace;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity
{
	private final String TAG = "LoginActivity";

	private EditText etPhone;

	private EditText etPwd;

	private TextView tvLogin;

	private TextView tvSubmit;

	private TextView tvForgetPwd;

	private TextView tvCity;

	private TextView tvDate;

	private String Phone;

	private String Pwd;

	xqDialog mxqDialog;

	boolean isLoginFlag;

	Intent intent;

	int getAqiTime = 0;

	ImageView logo;

	private xqSave mSave;

	xqHttpThread mxqHttpThread;

	Context mContext;

	private String city;

	boolean isAllowLogin;

	boolean is_LoginIn;

	private boolean is_getCity;

	private boolean is_getPM25;

	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Posted by the timer that HttpLoginSuccess starts. If DismissDialog has cleared
				// isAllowLogin, the tick does nothing and the timer keeps posting 34.
				case 34:// 登录成功
					if (mxqDialog != null)
					{
						mxqDialog.dismiss();
						mxqDialog = null;
					}
					if (isAllowLogin)
					{
						// 跳转activity
						intent = new Intent(LoginActivity.this, DeviceMainActivity.class);
						startActivity(intent);
						stoptime();
						finish();
					}
				break;
				// Clearing isAllowLogin keeps a pending 34 tick from opening the next screen.
				case xqConst.DismissDialog:
					isLoginFlag = false;
					isAllowLogin = false;
				break;
				case xqConst.HttpLoginFail:
					isLoginFlag = false;
					if (mxqDialog != null)
					{
						mxqDialog.dismiss();
						mxqDialog = null;
					}
					xqTip.show(mContext, mxqHttpThread.deviceMsg);
				break;
				case xqConst.TimeTick:
					// The city is polled before the AQI, because getPM25 needs the city. While the
					// saved flag is not YES, the location request is repeated on every sixth tick
					// (counter 6 > 5).
					if (!is_getCity)
					{
						if (mSave.getStringData("lastCityTure").equals("YES"))
						{
							is_getCity = true;
							city = mSave.getStringData("lastCity");
							tvCity.setText(city);
							timeTickNum = 0;
						}
						else
						{
							timeTickNum++;
							if (timeTickNum > 5)
							{
								timeTickNum = 0;
								xqLog.showLog(TAG, "再次获取地址信息");
								SparkApplication.getApplication().setGetGpsOnce(true);
								SparkApplication.getApplication().startBaidu();
							}
						}
					}
					else if (!is_getPM25)
					{
						// After the city is known, timeTickNum restarts at 0, so the AQI is
						// requested on the ninth tick and then every nine ticks. getAqiTime is
						// checked before it is incremented: after the sixth request it reads 6,
						// and the next tick stops polling.
						timeTickNum++;
						if (getAqiTime > 5)
						{
							xqLog.showLog(TAG, "获取AQI超时");
							is_getPM25 = true;
						}
						if (timeTickNum > 8)
						{
							timeTickNum = 0;
							xqLog.showLog(TAG, "再次获取AQI信息");
							getAqiTime++;
							mxqHttpThread.getPM25(city);
						}
					}
				break;
				case xqConst.getAqiSuccess:
					// 保存上次的pm25值
					is_getPM25 = true;
					mSave.saveIntData("lastAQI", msg.arg1);
				break;
				case xqConst.HttpLoginSuccess:
					// is_LoginIn ignores repeated success messages. stoptime must run before
					// addTime, because addTime does nothing while a timer exists; otherwise
					// message 34 would never be scheduled.
					if (!is_LoginIn)
					{
						mSave.saveStringData("LoginPhone", Phone);
						mSave.saveStringData("LoginPwd", Pwd);
						stoptime();
						addTime(1000, 1000, han, 34);
						is_LoginIn = true;
					}
				break;

				default:
				break;
			}
		};
	};

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 设置全屏
		xqLog.showLog(TAG, "onCreate");
		xqSetFullView.set(this);

		mSave = new xqSave(this);
		is_getCity = false;
		is_getPM25 = false;
		viewInit();

		mxqHttpThread = new xqHttpThread(this, han);
		getAqiTime = 0;
		mContext = this;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		stoptime();
	}

	long is_CloseAPPTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// is_CloseAPPTime starts at 0, so the first press always lands here. Returning without
			// calling super.onKeyDown stops the default back handling, so that press only shows
			// the toast.
			if (System.currentTimeMillis() - is_CloseAPPTime > 5000)
			{
				// 5秒內第一次選按後退鍵
				is_CloseAPPTime = System.currentTimeMillis();
				xqLog.showToast(getApplicationContext(), "再次点击将退出程序");
				return false;
			}
			else
			{
				// 5秒內第二次按後退鍵
				// 應用程式結束
				finish();
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The flags are reset on every start, so a login left pending or suppressed on a previous
		// visit does not block this one.
		isAllowLogin = true;
		isLoginFlag = false;
		is_LoginIn = false;
		xqLog.showLog(TAG, "onStart");
		// the city and AQI timer starts here, not in onCreate: the password and register screens
		// stop it, and it runs again on return
		addTime(1000, 1000, han, xqConst.TimeTick);
		Phone = mSave.getStringData("LoginPhone");
		Pwd = mSave.getStringData("LoginPwd");
		String isFrist = mSave.getStringData("FristGotoApp");
		// The code treats the stored value "NO" as no saved phone. It logs in automatically only
		// when a saved password of at least 6 characters exists and FristGotoApp reads YES.
		// FristGotoApp is then set to NO, so later starts only fill the fields.
		if (!Phone.equals("NO"))
		{
			etPhone.setText(Phone);
			if (Pwd.length() >= 6)
			{
				etPwd.setText(Pwd);
				if (isFrist.equals("YES"))
				{
					loginServer();
				}
			}
			else
			{
				etPwd.setText("");
			}
		}
		else
		{
			etPhone.setText("");
			etPwd.setText("");
		}

		mSave.saveStringData("FristGotoApp", "NO");
	}

	/* 监听事件 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tvLogin:// 登录
					Phone = etPhone.getText().toString();
					Pwd = etPwd.getText().toString();
					// The phone must be exactly 11 characters, and xqReplace.replaceStr with mode
					// 2 must return an empty string for it.
					String replacedPhone = xqReplace.replaceStr(Phone, 2);
					if (Phone.length() != 11 || replacedPhone.length() != 0)
					{
						xqTip.show(mContext, "请输入11位手机号码");
						return;
					}
					if (Pwd.length() < 6)
					{
						xqTip.show(mContext, "请输入至少6位的密码");
						return;
					}
					isAllowLogin = true;
					xqDevice.loginPhone = Phone;
					xqDevice.loginPwd = Pwd;
					loginServer();
				break;
				case R.id.tvForgetPwd:// 获取验证码
					String forgetPhone = etPhone.getText().toString();
					// A phone that is not 11 characters is not saved, so the next screen keeps
					// whatever pwdSetPhone held before. The timer is stopped here, and onStart
					// restarts it on return.
					if (forgetPhone.length() == 11)
					{
						mSave.saveStringData("pwdSetPhone", forgetPhone);
					}
					intent = new Intent(LoginActivity.this, PwdGetCodeActivity.class);
					startActivity(intent);
					stoptime();
					mSave.saveStringData("whichTurnToSetSec", "forget");
				break;
				case R.id.tvSubmit: // 立即注册
					String submitPhone = etPhone.getText().toString();
					if (submitPhone.length() == 11)
					{
						mSave.saveStringData("pwdSetPhone", submitPhone);
					}
					mSave.saveStringData("whichTurnToSetSec", "submit");
					intent = new Intent(LoginActivity.this, PwdGetCodeActivity.class);
					startActivity(intent);
					stoptime();
				break;

				default:
				break;
			}
		}
	};

	Timer timer;

	int timeTickNum;

	/**
	 * Only one timer can exist at a time; a call while one is running is ignored, and stoptime
	 * must come first. Messages are sent from the Timer thread, and mHandler delivers them on its
	 * own thread.
	 */
	public void addTime(int fristDelay, int delay, final Handler mHandler, final int num)
	{
		if (timer == null)
		{
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					mHandler.sendEmptyMessage(num);
				}
			}, fristDelay, delay); // 表示设定在定制的时间发生执行
		}
	}

	public void stoptime()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 联网登录
	 */
	private void loginServer()
	{
		// isLoginFlag stops a second request while one is pending. It is cleared by HttpLoginFail,
		// DismissDialog and onStart, not by success.
		if (isLoginFlag)
			return;
		if (!xqNetworkCheck.isNetworkAvailable(this))
		{
			xqTip.show(mContext, "网络异常,请检查网络");
			return;
		}
		isLoginFlag = true;
		xqLog.showLog(TAG, "登录账户:" + Phone);
		// The dialog receives han and cannot be closed by touching outside it.
		mxqDialog = new xqDialog(mContext, han);
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("登录中...", false);
		mxqHttpThread.login(Phone, Pwd);
	}

	/**
	 * 初始化
	 */
	private void viewInit()
	{
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPwd = (EditText) findViewById(R.id.etPwd);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		tvForgetPwd.setOnClickListener(listener);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvLogin.setOnClickListener(listener);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvSubmit.setOnClickListener(listener);
		logo = (ImageView) findViewById(R.id.logo);
		String appName = (String) getResources().getText(R.string.app_name);
		xqLog.showLog(TAG, "APP名称:" + appName);
		// When the app name matches this string, a fixed drawable is shown. Otherwise the saved
		// loginImg address is loaded into the logo with Picasso, unless it reads NO.
		if (appName.equals("示例品牌"))
		{
			logo.setImageDrawable(getResources().getDrawable(R.drawable.icon_tipon));
		}
		else
		{
			if (!mSave.getStringData("loginImg").equals("NO"))
			{
				Picasso.with(this).load(mSave.getStringData("loginImg")).into(logo);
			}
		}
		tvDate.setText(xqDate.getChineseData());
		city = mSave.getStringData("lastCity");
		// A default city is shown until a location has been saved.
		if (city.equals("NO"))
		{
			tvCity.setText("成都");
		}
		else tvCity.setText(city);

	}
}
