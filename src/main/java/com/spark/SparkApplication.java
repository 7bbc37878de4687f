/*
 * Application subclass that sets up location and push when the process starts. onCreate publishes
 * the static instance, marks the saved city as stale ("lastCityTure" = "NO"), and builds a Baidu
 * LocationClient with MyLocationListener and the options from initLocation. It registers Xiaomi
 * push only in the main process. startBaidu starts the client. The first fix that carries an
 * address normalizes province and city, saves them and the coordinates, stops the client, and asks
 * xqHttpThread for PM2.5 data for that city. currentCity, currentPosition and mBDLocation hold the
 * last such fix for the getters.
 */
package com.spark;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.spark.http.xqHttpThread;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class SparkApplication extends Application {
	
	private static final String TAG = "SparkApplication";
	public static LocationClient mLocationClient = null;
    public  MyLocationListener mMyLocationListener = null;
    public String currentPosition = "";//当前位置
    public String currentCity = ""; //当前城市
    public boolean getGpsOnce = false;//只获取一次经纬度
    public  boolean is_getLocation = false;
    public Handler AppHandle;
    xqSave mSave;
    /**
     * Set in onCreate, so getApplication returns null before the Application has been created.
     */
    static SparkApplication msparkApplication;
    public static SparkApplication getApplication(){
    	return msparkApplication;
    }
    
    public class MyLocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation location) {
        	
        	// Fixes without an address are ignored. The client keeps reporting every 1000 ms (see
        	// initLocation) until a fix with an address arrives.
        	if(null != location.getAddrStr()){
        		
        		xqLog.showLog(TAG, "获取到地址信息:getLatitude:"+location.getLatitude()+",Longitude:"+location.getLongitude());
        		mBDLocation = location;
        		xqLog.showLog(TAG, "只获取一次定位信息,即将关闭百度定位");
        		String provenceString = provencePro(location.getProvince());//获取省份，保存省份以及城市信息
        		xqLog.showLog(TAG, location.getAddrStr()+","+provenceString);
        		currentPosition = location.getAddrStr();
        		// cityPro must run before lastCity is saved and before getPM25, because both read
        		// currentCity, which it sets.
        		cityPro(location.getCity());
                mSave.saveStringData("lastLatitude", location.getLatitude()+"");
                mSave.saveStringData("lastLongitude", location.getLongitude()+"");
                mSave.saveStringData("lastCity", currentCity);
                // Turns on the flag that onCreate reset to "NO", marking the saved city as coming
                // from a fresh fix.
                mSave.saveStringData("lastCityTure", "YES");
                mSave.saveStringData("lastProvince", provenceString);
                mSave.saveStringData("lastAddr", location.getAddrStr());
				is_getLocation = true;
				// Stopping here means each startBaidu call yields at most one handled fix.
				mLocationClient.stop();
				xqHttpThread mxqHttpThread = new xqHttpThread(SparkApplication.this.getApplicationContext(),null);
				mxqHttpThread.getPM25(currentCity);
        	}
        }
    }
    /**
     * Returns the province without a trailing "省" ("广东省" becomes "广东"). It returns "中国" for null
     * and for any name of two or more characters not ending in "省" ("北京市" becomes "中国"). A name
     * shorter than two characters is returned unchanged.
     */
    public String provencePro(String provenceString){
    	
    	if(provenceString==null){
    		provenceString = "中国";
    	}
    	else{
    		if(provenceString.length()>=2){
    			if(provenceString.substring(provenceString.length()-1, provenceString.length()).equals("省")){
    				provenceString = provenceString.substring(0,provenceString.length()-1);
    			}
    			else{
    				provenceString = "中国";
    			}
    		}
    	}
    	return provenceString;
    }
    /**
     * Writes the city without a trailing "市" into currentCity, e.g. "北京市" becomes "北京". A name of
     * two or more characters without "市" is written as it is. Returns false only for null.
     */
    public boolean cityPro(String cityString){

    	if(null!=cityString){
    		// Single-character names are stored unchanged, since there is nothing to strip.
    		if(cityString.length()<2){
    			currentCity = cityString;
    			return true;
    		}
    		else{
    			if(cityString.substring(cityString.length()-1, cityString.length()).equals("市")){
    				currentCity=  cityString.substring(0,cityString.length()-1);
    			}
    			else{
    				currentCity = cityString;
    			}
    			return true;
    		}
    	}
    	else{
    		return false;
    	}
    }
    BDLocation mBDLocation;
	@Override
	public void onCreate() {

		super.onCreate();
		xqLog.showLogv(TAG, "-----------onCreate-----------");
		msparkApplication = this;
		mSave = new xqSave(getApplicationContext());
		// Reset on every process start. It stays "NO" until the listener saves a new city.
		mSave.saveStringData("lastCityTure", "NO");
		mLocationClient = new LocationClient(getApplicationContext()); //创建LocationClient类对象
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); //注册监听函数
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		initLocation();
		// Application.onCreate runs in every process of the app, so push registration is limited
		// to the main process.
		if(shouldInit()) {
			MiPushClient.registerPush(this, APP_ID, APP_KEY);
		}
	}
	/**
	 * True only when one running process has this pid and is named exactly like the package, which
	 * is the default name of the main process.
	 */
	private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	public void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		// A nonzero span makes the client report repeatedly while started, instead of once.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true); 
		mLocationClient.setLocOption(option);
	}
    public Vibrator mVibrator;
	public String getCurrentCity() {
		
		return currentCity;
	}

	public boolean isgetGpsOnce() {
		
			return getGpsOnce;
	}

	public String getCurrentPosition() {
		
		return currentPosition;
	}

    public BDLocation getBDLocation(){
    	return mBDLocation;
    }
	public void stopBaidu(){
		
		mLocationClient.stop();
	}
	
    public void setHandler(Handler mhandler ){
    	this.AppHandle = mhandler;
    }
    public void startBaidu(){
    	
		if(!mLocationClient.isStarted()){
			xqLog.showLog(TAG, "开启百度地图定位");
		}
		else{
			xqLog.showLog(TAG, "百度地图定位已经开启,无需开启");
		}
		// start is called even when the client is already running. requestLocation then asks for a
		// fix right away rather than waiting for the next interval.
		mLocationClient.start();
		mLocationClient.requestLocation();
    }
    public void setGetGpsOnce(boolean isgetgpsonce){
    	
    	getGpsOnce = isgetgpsonce; //是否只获取一次定位信息，后期导航需要连续获取位置信息
    }
	@Override
	public void onTerminate() {
		super.onTerminate();
		mLocationClient.stop();
		mLocationClient = null;
	}
    /**
     * App id and key passed to MiPushClient.registerPush in onCreate.
     */
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
}
