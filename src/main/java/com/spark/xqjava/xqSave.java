/*
 * Wraps the app's private "spark" SharedPreferences file with string and int getters and setters,
 * and names many of the keys that other code stores under. One editor is made in the constructor
 * and reused for every write, and each save commits at once. Missing strings read as "NO" and
 * missing ints as 0; xqPictureSave tests for "NO".
 */
package com.spark.xqjava;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通过SharedPreferences保存键值对。
 */
public class xqSave {
	Context mContext;
	SharedPreferences pres;
	/**
	 * Shared by all save calls on this instance; each call puts one value and commits it.
	 */
	SharedPreferences.Editor editor;
	/**
	 * 存储手机号，登陆密码，经纬度，城市，limit,city
	 */
	public final String phone="LoginPhone";
	/**
	 * The keys are instance fields, so callers need an xqSave object to reach them, as
	 * xqUpLoadFile does with mSave.phone.
	 */
	public final String pwd="LoginPwd";
	
	
	public final String lastLatitude="lastLatitude";
	public final String lastLongitude="lastLongitude";
	public final String lastCity="lastCity";
	public final String lastAQI="lastAQI";
	public final String lastCityTure="lastCityTure";
	public final String lastCityPiny="lastCityPiny";
	public final String lastProvince="lastProvince";
	public final String lastAddr="lastAddr";
	
	/**
	 * 存储手动绑定的编号和二维码
	 */
	public final String AddDeviceSn="AddDeviceSn";
	public final String AddDeviceQrn="AddDeviceQrn";
	public final String AddDeviceType="AddDeviceType";
	
	
	public final String whichTurnToSetSec="whichTurnToSetSec";
	/**
	 * 存储电话号码
	 */
	public final String pwdSetPhone="pwdSetPhone";
	public final String CreateTime="CreateTime";
	public final String SavePictureSucess="SavePictureSucess";
	public final String SavePictureNum="SavePictureNum";
	
	public final String downPictureFlag="downPictureFlag";
	
	
	public final String is_ExitToLoginIn="is_ExitToLoginIn";
	public final String is_exitApp="is_exitApp";
	
	
	public final String HomeAddr="HomeAddr";
	public final String HomeLatitude="HomeLatitude";
	public final String HomeLongitude="HomeLongitude";
	public final String CompanyAddr="CompanyAddr";
	public final String CompanyLatitude="CompanyLatitude";
	public final String CompanyLongitude="CompanyLongitude";
	
	public final String SQlite3ListNum="SQlite3ListNum";
	public final String GROUPNUM="GROUPNUM";
	
	
	public final String Token="Token";
	public final String Uid="Uid";
	
	public final String ControlID="ControlID";
	public final String ControlName="ControlName";
	public final String ControlCity="ControlCity";
	public final String ControlSetType="ControlSetType";//哪一种方式设置设备
	public final String ControlLedName="ControlLedName";
	public final String ControlRoot="ControlRoot";
	
	public final String QrdSn="QrdSn";
	public final String QrdName="QrdName";
	public final String sourceID0="sourceID0";
	public final String sourceID1="sourceID1";
	public final String sourceID2="sourceID2";
	public final String sourceID3="sourceID3";
	
	public final String deviceNumFlag="deviceNumFlag";
	
	/**
	 * 存储第一次启动app
	 */
	public final String FristGotoApp="FristGotoApp";
	
	public final String SysVoice="SysVoice";
	public final String SysVibrator="SysVibrator";
	
	public final String UserJson="UserJson";
	public final String OtherJson="OtherJson";
	
	public final String PwdFindPhone="PwdFindPhone";
	public final String PwdPhone="PwdPhone";
	public final String PwdPwd="PwdPwd";
	public final String PwdCode="PwdCode";
	
	public final String DeviceList="DeviceList";
	public final String DeviceHaveOrNot="DeviceHaveOrNot";
	public final String ShareDeviceHaveOrNot="ShareDeviceHaveOrNot";
	
	
	
	public final String ShareDeviceList="ShareDeviceList";
	public final String DeviceReturnCode="DeviceReturnCode";
	
	public final String deviceRootHaveOrNot="deviceRootHaveOrNot";
	public final String deviceListRootShare= "deviceListRootShare";
	
	
	/**
	 * These field names end in 1, but their values do not. They serve as suffixes after a phone
	 * number, giving keys such as "<phone>iconUrl".
	 */
	public final String iconUpdateTime1="iconUpdateTime";
	public final String iconUrl1="iconUrl";
	public final String iconLocalTime1="iconLocalTime";
	public final String iconNewImageData1="iconNewImageData";
	
	/**
	 * SYSImage holds the JSON image list, and SYSImageTime gives the image folder name.
	 * LocalSYSImageTime receives a copy of SYSImageTime once every image has been saved.
	 */
	public final String SYSImage="SYSImage";
	public final String SYSImageTime="SYSImageTime";
	public final String LocalSYSImageTime="LocalSYSImageTime";
	public final String MyWebUrl="MyWebUrl";
	
	
	public final String SendPushRegIdFalg="SendPushRegIdFalg";
	public final String AddNewDevice="AddNewDevice";
	
	public final String appUrl="appUrl";
	
	/**
	 * 存储设置ap时，路由器用户名，密码，手机号，和该手机号的密码。
	 */
	public final String Apsetssid="Apsetssid";
	public final String Apsetssidpwd="Apsetssidpwd";
	public final String Apsetphone="Apsetphone";
	public final String Apsetpwd="Apsetpwd";
	public final String ApsetSN="ApsetSN";
	public final String SmartLinkSN="SmartLinkSN";
	public final String getSmartLinkSn="getSmartLinkSn";
	public final String type="type";
	public final String loginImg="loginImg";
	public xqSave(Context mContext){
		this.mContext=mContext;
		// MODE_PRIVATE keeps the file readable by this app only.
		pres=mContext.getSharedPreferences("spark", Context.MODE_PRIVATE);
		editor=pres.edit();
	}
	/**
	 * 通过键值取得存储的字符串，这个值是通过键存储的
	 * 
	 */
	public String getStringData(String key){
		// A value that was stored as "NO" reads the same as a missing key.
		return pres.getString(key, "NO");
	}
	/**
	  * 通过键值存储字符串
	  */
	public void saveStringData(String key,String str){
		editor.putString(key, str);
		// commit writes to disk before returning, on the calling thread.
		editor.commit();
	}
	/**
	 * 通过键值存储整形
	 */
	public void saveIntData(String key,int num){
		editor.putInt(key, num);
		editor.commit();
	}
	/**
	 * 通过键值获取整形
	 */
	public int getIntData(String key){
		// A stored 0 reads the same as a missing key.
		return pres.getInt(key, 0);
	}
	
	/**
	 * 经纬度存储
	 */
	public double latitude,longitude;
}
