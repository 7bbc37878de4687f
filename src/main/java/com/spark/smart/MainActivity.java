/*
 * Launch screen that, once started, either moves on to LoginActivity or offers an app update.
 * onStart starts a timer that sends TimeTick to han after 3 seconds, and asks for the server and
 * local version info, which also come back to han. If the server version code is higher and the
 * screen has not yet moved on, the timer is stopped and an update prompt is shown. Choosing to
 * update starts a MultiThreadDownload and a one-second timer that shows DownConst.per in a
 * progress dialog. The server-info message also refreshes a cached picture when its stored times
 * differ.
 */
package com.spark.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.spark.SparkApplication;
import com.spark.iosdialog.xqTip;
import com.spark.update.DownConst;
import com.spark.update.MultiThreadDownload;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqPackageInfo;
import com.spark.xqjava.xqPictureSave;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	
	private final String TAG = "MainActivity";
	
	/**
	 * Key-value store: onCreate writes flags to it, and the handler reads "appUrl" and the image
	 * time keys from it.
	 */
	xqSave mSave;

	/**
	 * Version codes arrive in separate messages; if the server reply comes before the local one,
	 * currentVersionCode is still 0 when they are compared.
	 */
	int ServerVersionCode;
	int currentVersionCode;

	String ServerVersionName;
	String currentVersionName;
	
    /**
     * Used both for the server version query and as the downloaded file name, e.g. "smart.apk".
     */
    String apkName="smart";
	xqPictureSave mPicSave;
	xqDialog mxqDialog;
	String DOWN_URL;
	String targetPath;
	
	boolean is_UpdateApp = false;
	/**
	 * Once true, turnToActivity does nothing and the update prompt is no longer shown.
	 */
	boolean is_TurnToActivity = false;
	
	Context mContext; 

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		xqSetFullView.set(this);		
		xqLog.showLog(TAG, "onCreate");
		is_UpdateApp = false;
		is_TurnToActivity = false;
		mContext = this;
		String appName = (String) this.getResources().getText(R.string.app_name);
	    xqLog.showLog(TAG, "APP名称:"+appName);
	    // Only this exact app name selects "smartTP"; any other name keeps "smart".
	    if(appName.equals("示例品牌")){		//特殊定制
	    	apkName = "smartTP";
	    }else{
	    	apkName = "smart";	    	//默认
	    }
	    mSave = new xqSave(this);		//1初始化存储工具
		// These three keys are reset each time this screen is created.
		mSave.saveStringData("FristGotoApp", "YES");
		mSave.saveStringData("ControlID", "NO");
		mSave.saveStringData("SendPushRegIdFalg", "NO");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		// Cancelling the timer stops further ticks reaching han after the screen is gone.
		stoptime();									//停止定时器
		stopDownLoadApp();							//停止下载
	}
	
	//开始下载安装包
	private void startDownApp(){
		xqLog.showLog(TAG, "开始下载");
		// mkdir creates only the last folder level.
		String folderPath = Environment.getExternalStorageDirectory().getPath()+"/appSpark/";
		File folder = new File(folderPath);				//文件夹
		if(!folder.exists()){
			folder.mkdir();
			xqLog.showLog(TAG, "创建目录----------------");
		}
		targetPath = folderPath+File.separator+apkName+".apk";	
		
		File file = new File(targetPath);
		//如果目标文件已经存在
		if (file.exists()) {
			xqLog.showLog(TAG, "已经存在，大小为： " + file.length());
			file.delete();							//删除已经存在的文件
			xqLog.showLog(TAG, "删除该文件"); 
		}
		// Static flag that stopDownLoadApp clears again.
		DownConst.is_downLoadApp = true;
		mtd = new MultiThreadDownload(DOWN_URL,targetPath,han, DownConst.DOWN_COUNT);
		mtd.start();
	}
	
	private MultiThreadDownload mtd = null;
	
	//停止下载安装包
	private void stopDownLoadApp(){
		// Only clears the static flag; mtd is not touched here.
		DownConst.is_downLoadApp = false;
	}
	
	//安装下载的安装包
	private void installApp(){
		// Hands the downloaded file to the package installer through a file Uri; NEW_TASK is set
		// on the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(targetPath)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * 定时操作
	 * mHandler：Handler
	 * num：Handler的what
	 */
	Timer timer;
	/**
	 * Does nothing while a timer exists, so only one runs at a time; the first message is sent
	 * after fristDelay ms, then every delay ms, e.g. onStart's (3000, 1000) first sends TimeTick
	 * at 3 s.
	 */
	public void addTime(final int fristDelay,final int delay,final Handler mHandler, final int num) {
		if (timer != null) {
			return;
		}
		timer = new Timer();
		TimerTask task = new TimerTask() { 
			@Override
			public void run() {
				// Runs on the timer thread; the Handler delivers the message on the thread it
				// belongs to.
				mHandler.sendEmptyMessage(num);
				// 需要做的事:发送消息
			}
		};
		timer.schedule(task, fristDelay, delay); // X秒后发送定时任务;
	}

	/**
	 * 定时停止
	 */
	public void stoptime() {
		// Nulling the field lets the next addTime create a new timer.
		if (timer != null) {
			timer.cancel(); 		// 退出计时器
			timer = null;
		}
	}
	
	/**
	 * Counts progress ticks; reset to 0 when the update dialog opens.
	 */
	int timeTick = 0;
	
	/**
	 * 处理相关的业务
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case xqConst.TimeTick:
				// Stopping the timer on the first TimeTick means this tick is handled only once.
				stoptime();					//停止定时器
				turnToActivity();
				break;
			case xqConst.TimeTick1:

				timeTick++;
				// While per is below 100, per%100 equals per, e.g. 42 shows "42%"; at 100 or more
				// the dialog is dismissed, but the timer keeps ticking.
				if (DownConst.per < 100) {							    		// 下载未完成
					mxqDialog.setProcess(DownConst.per%100+"%");				//设置软件更新的进度
				} else {															
					mxqDialog.dismiss();		
				}	
				break;	
				
			case xqConst.InstallAPP:									// 安装下载文件
				installApp();
				break;
			case xqConst.DialogPressUpdateFail:							//确认后默认操作
				// Fallback: the download flag is cleared, DOWN_URL is opened with ACTION_VIEW, and
				// this screen closes.
				stopDownLoadApp();
				Uri uri = Uri.parse(MainActivity.this.DOWN_URL);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
				finish();
				break;
			case xqConst.DialogPressSure:											//开始更新软件
				// The download starts before the dialog is built; the dialog is non-cancelable and
				// then driven by TimeTick1 every second.
				startDownApp();
				mxqDialog = new xqDialog(mContext, han);
				mxqDialog.startDialog();
				mxqDialog.setCancelable(false);
				mxqDialog.setCanceledOnTouchOutside(false);
				mxqDialog.setCancelView(true);
				mxqDialog.setMessage("更新失败?点我", true);
				mxqDialog.setProcess(timeTick%100+"%");
				timeTick = 0;
				addTime(1000, 1000, han, xqConst.TimeTick1);
				break;
			case xqConst.DismissDialog:									//停止下载并跳转
				stopDownLoadApp();
				turnToActivity();
				break;
			case xqConst.DialogPressCancle:									//取消
				turnToActivity();
				break;
			case xqConst.getLocalPackageInfo:								//本地版本号返回
				PackageInfo currentVersion = (PackageInfo) msg.obj;
				MainActivity.this.currentVersionCode = currentVersion.versionCode;
				MainActivity.this.currentVersionName = currentVersion.versionName;
				break;

			//服务器版本号返回,在对比本地和服务器版本号
			case xqConst.getServerPackageInfo:
				PackageInfo serverVersion = (PackageInfo) msg.obj;

				MainActivity.this.ServerVersionCode = serverVersion.versionCode;
				MainActivity.this.ServerVersionName = serverVersion.versionName;

				//显示本地和服务器版本好信息
				xqLog.showLog(TAG, "Local :VersionCode:" + MainActivity.this.currentVersionCode+ ",VersionName:" + MainActivity.this.currentVersionName );
				xqLog.showLog(TAG, "Server:VersionCode:" + MainActivity.this.ServerVersionCode+ ",VersionName:" + MainActivity.this.ServerVersionName );
				//提取保存的APP下载地址
				DOWN_URL = mSave.getStringData("appUrl");
				//如果服务器的版本号高于本地，并且is_TurnToActivity为false
				if ((MainActivity.this.ServerVersionCode > MainActivity.this.currentVersionCode)&&(is_TurnToActivity == false)) {
					//单击软件更新或者稍后确认
					stoptime();
					xqTip.dialog(mContext, han, "软件更新", "是否更新最新软件?" , "更新", false);

				}

				/**
				 * 图片显示 1:创建图片保存对象
				 */
				mPicSave = new xqPictureSave(mContext, han);
				/* 2:判断图片是否存在 */
				if (mPicSave.checkFileIsOk() == true) {
					if(mSave.getStringData("SYSImageTime").
							equals(mSave.getStringData("LocalSYSImageTime"))){	//判断是否是最新的时间
						xqLog.showLogv(TAG, "文件存在:直接调用缓存数据");
						break;
					}else{
						xqLog.showLogv(TAG, "文件存在:需要更新");
					}		 								//文件存在
				} else {
					xqLog.showLogv(TAG, "文件不存在");		//文件不存在
				}
				/* 3:线程的方式下载图片并且保存在本地 */
				mPicSave.downLoadAndSave();
				break;	
			}
		};
	};
	
	/***
	 * 跳转到登录界面
	 */
	private void turnToActivity() {
		// Both the timer and the dialogs can call this, so the flag lets LoginActivity open once.
		if(is_TurnToActivity==false){							//保证单一运行一次
			is_TurnToActivity = true;
			Intent intent = new Intent(MainActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//在读取远程服务器之前开启定时器
		addTime(3000, 1000, han, xqConst.TimeTick);
		
		//读取服务器的版本号
		xqPackageInfo.getServerAppVision(this, han,apkName);
		//读取当前的版本号code和name值
		xqPackageInfo.readCurrentVersion(this, han);
		
		SparkApplication.getApplication().setGetGpsOnce(true);
		SparkApplication.getApplication().startBaidu();
	}
}
