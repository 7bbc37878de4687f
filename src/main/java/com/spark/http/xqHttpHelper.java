package com.spark.http;

import android.util.Log;

import com.spark.time.Timer1Obj;
import com.spark.xqjava.xqLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class xqHttpHelper {
	public static HttpClient client;
	
	public static final String TAG = "xqHttpHelper";
	
	public static String URL_HEAD = System.getProperty("spark.api.url", "http://www.api-server.example:8080");
	
	public static String Error = "{\"result\":0,\"msg\":\"网络异常\"}";
	
	public static String doGetVisionFromServer(String appName) throws Exception { 
		String regist = URL_HEAD;
		{
			String Json = Error;
			regist += "/api/account.php?cmd=getZRGC1";
			try {
				Json = getDataFromServer(regist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Json;
		}
		
	}

	public static String doGetAqi(String city) throws Exception { 
		String regist = URL_HEAD;
		{
			String Json = Error;
			regist += "/api/account.php?cmd=getPM25&city=" + enc(city);
			try {
				Json = getDataFromServer(regist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Json;
		}
		
	}

	public static String login(String phone, String passwd,String type, String city) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=login&phone=" + enc(phone) + "&pwd=" + enc(passwd)+"&addr="+enc(type)+"&city=" + enc(city);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String submitCheck(String phone ) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=submitCheck&phone=" + enc(phone);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String getCode(String phone) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=getCode&phone=" + enc(phone);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String getCodeTp(String phone) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=getCodeTp&phone=" + enc(phone);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String submit(String phone, String passwd,String type, String city) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=submit&phone=" + enc(phone) + "&pwd=" + enc(passwd)+"&addr=" + enc(type)+"&city=" + enc(city);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	} public static String getSmartLinkSn(String ssid, String ssidPwd) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=getSmartLinkSn&ssid=" + enc(ssid) + "&pwd=" + enc(ssidPwd);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String sendRegId(String phone, String regId) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=pushRegId&phone=" + enc(phone) + "&pushRegId=" + enc(regId);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String forgest(String phone, String passwd) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=setPwd&phone=" + enc(phone) + "&pwd=" + enc(passwd);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	//删除
	public static String delete(String phone, String passwd, String sn) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=deviceDelete&phone=" + enc(phone) + "&pwd=" + enc(passwd) + "&sn=" + enc(sn);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String add(String phone, String passwd, String sn, String type, String city ) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=deviceAdd&phone=" + enc(phone) + "&pwd=" + enc(passwd) + "&sn=" + enc(sn) +
				"&addr=" + enc(type) + "&city=" + enc(city);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String add1(String phone, String passwd,String sn, 
			String devType,String type, String city ) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=deviceAdd&phone=" + enc(phone) +  "&pwd=" + enc(passwd) + "&sn=" + enc(sn) +
				"&addr=" + enc(type) + "&city=" + enc(city)+"&pname="+enc(devType);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String setName(String phone, String passwd,String sn,String type, String value) { 
		String regist = URL_HEAD;
		regist += "/api/account.php?cmd=setName&phone=" + enc(phone) +  "&pwd=" + enc(passwd) + "&sn=" + enc(sn);
		regist += "&"+enc(type)+"=" + enc(value);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	//主机查授权的影藏的子机列表
		public static String getRootShareList(String phone) { 
			String regist = URL_HEAD;
			regist += "/api/account.php?cmd=shareRootCheck&rootPhone=" + enc(phone) ;
			{
				String Json = Error;
				try {
					Json = getDataFromServer(regist);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
		//主机删除授权
		public static String rootDeleteShare(String sharePhone, String rootPhone ,String sn) { 
			String regist = URL_HEAD;
			regist += "/api/account.php?cmd=shareRootDelete&rootPhone=" + enc(rootPhone) ;
			regist += "&sharePhone=" + enc(sharePhone) + "&sn=" + enc(sn);
			{
				String Json = Error;
				try {
					Json = getDataFromServer(regist);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
	//备机删除授权
		public static String deleteShare(String sharePhone, String sn) { 
			String regist = URL_HEAD;
			regist += "/api/account.php?cmd=shareDelete&sharePhone=" + enc(sharePhone) +"&sn=" + enc(sn);
			{
				String Json = Error;
				try {
					Json = getDataFromServer(regist);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
		//备机添加授权
		public static String addShare(String sharePhone, String sn, String rootPhone) { 
			String regist = URL_HEAD;
			regist += "/api/account.php?cmd=shareAdd&sharePhone=" + enc(sharePhone) + "&sn=" + enc(sn) ;
			regist += "&rootPhone=" + enc(rootPhone) ;
			{
				String Json = Error;
				try {
					Json = getDataFromServer(regist);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
	public static String checkTimeFromServer(String sn) { 
		String regist = URL_HEAD;
		regist += "/api/do_php_timer_set.php?cmd=get&sn=" + enc(sn);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(regist);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String AddTimeToServer(Timer1Obj mTimer1Obj) { 
		String Json = Error;
		try {
			String regist = URL_HEAD;
			regist += "/api/do_php_timer_set.php?cmd=add&sn=" + enc(mTimer1Obj.sn);
			regist += "&cmdtype=" + enc(mTimer1Obj.cmdtype) + "&time="+ enc(mTimer1Obj.time);
			regist += "&OnOff=" + enc(mTimer1Obj.onoff);
			if (mTimer1Obj.cmdtype.equals("week")) {
				regist += "&Monday=" + enc(mTimer1Obj.Monday);
				regist += "&Tuesday=" + enc(mTimer1Obj.Tuesday);
				regist += "&Wednesday=" + enc(mTimer1Obj.Wednesday);
				regist += "&Thursday=" + enc(mTimer1Obj.Thursday);
				regist += "&Friday=" + enc(mTimer1Obj.Friday);
				regist += "&Saturday=" + enc(mTimer1Obj.Saturday);
				regist += "&Sunday=" + enc(mTimer1Obj.Sunday);
			}
			String kk = mTimer1Obj.sn.substring(0, 9);
			Log.i(TAG, kk);
			if (kk.equals("YT01ZR001") || kk.equals("YT01ZR101")) {
				regist += "&state=" + enc(mTimer1Obj.state);
				regist += "&speed=" + enc(mTimer1Obj.speed);
				regist += "&mode=" + enc(mTimer1Obj.mode);
			} else if(kk.equals("YT01ZR002")) {
				regist += "&led1=" + enc(mTimer1Obj.led1);
				regist += "&led2=" + enc(mTimer1Obj.led2);
				regist += "&led3=" + enc(mTimer1Obj.led3);
			} else if(kk.equals("YT01ZR003")) {
				regist += "&state=" + enc(mTimer1Obj.state);
			}else if(kk.equals("YT01ZR004")) {
				regist += "&state=" + enc(mTimer1Obj.state);
			}
			Json = getDataFromServer(regist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Json;
	}
	//服务器删除时间
	public static String DeleteTimeToServer(String sn, String time) { 
		String Json = Error;
		try {
			String regist = URL_HEAD;
			regist += "/api/do_php_timer_set.php?cmd=delete&sn=" + enc(sn);
			regist += "&time="+ enc(time);
			Json = getDataFromServer(regist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Json;
	}
	//服务器时间开关
		public static String TurnTimeToServer(String sn, String time, String turn) { 
			String Json = Error;
			try {
				String regist = URL_HEAD;
				regist += "/api/do_php_timer_set.php?cmd=OnOff&sn=" + enc(sn);
				regist += "&time="+ enc(time)+"&OnOff="+enc(turn);
				Json = getDataFromServer(regist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Json;
		}
	private static String enc(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String getDataFromServer(String uri) throws Exception {
		String registJson = "";
		
		// each request keeps its own client: requests from two threads at once would share one
		HttpClient mClient = client = new DefaultHttpClient();
		try {
			// the parameters carry passwords, so they go in the form body and only the path is logged
			int query = uri.indexOf('?');
			xqLog.showLog(TAG, query < 0 ? uri : uri.substring(0, query));
			HttpPost httpRequest = new HttpPost(query < 0 ? uri : uri.substring(0, query));
			// 构建PHP所需要的HeadMap格式
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (query >= 0) {
				httpRequest.setEntity(new StringEntity(uri.substring(query + 1), "UTF-8"));
			}
			
			// 发送请求,获取服务器端的返回
			HttpResponse httpResponse = mClient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			registJson = EntityUtils.toString(httpEntity);
		} catch (Exception e) {
			xqLog.showLog(TAG, "报错问题:" +e.toString());
			// the callers answer a failed request with their Error JSON
			throw e;
		} finally {
			mClient.getConnectionManager().shutdown();
		}
		return registJson;
	}

}
