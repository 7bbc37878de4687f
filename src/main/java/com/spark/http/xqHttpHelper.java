/*
 * Builds requests for a remote account, device-sharing and timer API and returns the server's raw
 * JSON reply as text. Each public request method appends a command and its URL-encoded arguments
 * to URL_HEAD, then hands the full URL to getDataFromServer. That method strips off the query and
 * posts it as a form body to the bare path. Each request method catches any failure and returns
 * the Error JSON instead, so callers must read its result field to tell success from failure.
 */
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
	/**
	 * Set to the client created by the latest getDataFromServer call; that client is shut down as
	 * soon as its request ends.
	 */
	public static HttpClient client;
	
	public static final String TAG = "xqHttpHelper";
	
	/**
	 * Read once when the class loads, with a built-in default; a later change to the property has
	 * no effect unless this field is reassigned.
	 */
	public static String URL_HEAD = System.getProperty("spark.api.url", "http://www.api-server.example:8080");
	
	/** The msg of a failed request, also shown when a reply cannot be read. */
	public static final String ErrorMsg = "网络异常";
	/**
	 * Built from ErrorMsg with result 0; request methods return it whenever getDataFromServer
	 * throws, so a caller sees the same shape as a server refusal.
	 */
	public static String Error = "{\"result\":0,\"msg\":\"" + ErrorMsg + "\"}";
	
	public static String doGetVisionFromServer(String appName) throws Exception { 
		String url = URL_HEAD;
		{
			// Keeps the Error JSON unless getDataFromServer returns normally.
			String Json = Error;
			url += "/api/account.php?cmd=getZRGC1";
			try {
				Json = getDataFromServer(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Json;
		}
		
	}

	public static String doGetAqi(String city) throws Exception { 
		String url = URL_HEAD;
		{
			String Json = Error;
			// The city goes through enc, so a name with spaces or non-ASCII characters travels as
			// one encoded value.
			url += "/api/account.php?cmd=getPM25&city=" + enc(city);
			try {
				Json = getDataFromServer(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Json;
		}
		
	}

	public static String login(String phone, String passwd,String addr, String city) { 
		String url = URL_HEAD;
		// Every argument goes through enc before it is appended, so a value holding & or = cannot
		// split into extra parameters in the posted body.
		url += "/api/account.php?cmd=login&phone=" + enc(phone) + "&pwd=" + enc(passwd)+"&addr="+enc(addr)+"&city=" + enc(city);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String submitCheck(String phone ) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=submitCheck&phone=" + enc(phone);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String getCode(String phone) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=getCode&phone=" + enc(phone);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String getCodeTp(String phone) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=getCodeTp&phone=" + enc(phone);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String submit(String phone, String passwd,String addr, String city) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=submit&phone=" + enc(phone) + "&pwd=" + enc(passwd)+"&addr=" + enc(addr)+"&city=" + enc(city);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	} public static String getSmartLinkSn(String ssid, String ssidPwd) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=getSmartLinkSn&ssid=" + enc(ssid) + "&pwd=" + enc(ssidPwd);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String sendRegId(String phone, String regId) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=pushRegId&phone=" + enc(phone) + "&pushRegId=" + enc(regId);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String forgest(String phone, String passwd) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=setPwd&phone=" + enc(phone) + "&pwd=" + enc(passwd);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	//删除
	public static String delete(String phone, String passwd, String sn) { 
		String url = URL_HEAD;
		// Sends the phone and password with the device sn, so the request carries the account
		// credentials as well as the device to remove.
		url += "/api/account.php?cmd=deviceDelete&phone=" + enc(phone) + "&pwd=" + enc(passwd) + "&sn=" + enc(sn);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String add(String phone, String passwd, String sn, String addr, String city ) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=deviceAdd&phone=" + enc(phone) + "&pwd=" + enc(passwd) + "&sn=" + enc(sn) +
				"&addr=" + enc(addr) + "&city=" + enc(city);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String add1(String phone, String passwd,String sn, 
			String name,String addr, String city ) { 
		String url = URL_HEAD;
		// Same request as add, with the extra pname parameter carrying the device name.
		url += "/api/account.php?cmd=deviceAdd&phone=" + enc(phone) +  "&pwd=" + enc(passwd) + "&sn=" + enc(sn) +
				"&addr=" + enc(addr) + "&city=" + enc(city)+"&pname="+enc(name);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String setName(String phone, String passwd,String sn,String type, String value) { 
		String url = URL_HEAD;
		url += "/api/account.php?cmd=setName&phone=" + enc(phone) +  "&pwd=" + enc(passwd) + "&sn=" + enc(sn);
		// The parameter name comes from the caller: for example, type "name" and value "Lamp 1"
		// append &name=Lamp+1.
		url += "&"+enc(type)+"=" + enc(value);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	//主机查授权的影藏的子机列表
		public static String getRootShareList(String phone) { 
			String url = URL_HEAD;
			url += "/api/account.php?cmd=shareRootCheck&rootPhone=" + enc(phone) ;
			{
				String Json = Error;
				try {
					Json = getDataFromServer(url);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
		//主机删除授权
		public static String rootDeleteShare(String sharePhone, String rootPhone ,String sn) { 
			String url = URL_HEAD;
			// The signature takes sharePhone first, but rootPhone is written first here; callers
			// must pass the phones in signature order.
			url += "/api/account.php?cmd=shareRootDelete&rootPhone=" + enc(rootPhone) ;
			url += "&sharePhone=" + enc(sharePhone) + "&sn=" + enc(sn);
			{
				String Json = Error;
				try {
					Json = getDataFromServer(url);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
	//备机删除授权
		public static String deleteShare(String sharePhone, String sn) { 
			String url = URL_HEAD;
			url += "/api/account.php?cmd=shareDelete&sharePhone=" + enc(sharePhone) +"&sn=" + enc(sn);
			{
				String Json = Error;
				try {
					Json = getDataFromServer(url);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
		//备机添加授权
		public static String addShare(String sharePhone, String sn, String rootPhone) { 
			String url = URL_HEAD;
			url += "/api/account.php?cmd=shareAdd&sharePhone=" + enc(sharePhone) + "&sn=" + enc(sn) ;
			// rootPhone is the last argument here, unlike rootDeleteShare, where it is the second.
			url += "&rootPhone=" + enc(rootPhone) ;
			{
				String Json = Error;
				try {
					Json = getDataFromServer(url);
					return Json;
				} catch (Exception e) {
					e.printStackTrace();
					return Json;
				}
				
			}
		}
	public static String checkTimeFromServer(String sn) { 
		String url = URL_HEAD;
		url += "/api/do_php_timer_set.php?cmd=get&sn=" + enc(sn);
		{
			String Json = Error;
			try {
				Json = getDataFromServer(url);
				return Json;
			} catch (Exception e) {
				e.printStackTrace();
				return Json;
			}
			
		}
	}
	public static String AddTimeToServer(Timer1Obj mTimer1Obj) { 
		// Building the URL sits inside the try as well, so a bad Timer1Obj field also ends in the
		// Error JSON rather than an exception.
		String Json = Error;
		try {
			String url = URL_HEAD;
			url += "/api/do_php_timer_set.php?cmd=add&sn=" + enc(mTimer1Obj.sn);
			url += "&cmdtype=" + enc(mTimer1Obj.cmdtype) + "&time="+ enc(mTimer1Obj.time);
			url += "&OnOff=" + enc(mTimer1Obj.onoff);
			// Only cmdtype "week" adds the seven day flags; a null cmdtype throws here and the
			// method returns Error.
			if (mTimer1Obj.cmdtype.equals("week")) {
				url += "&Monday=" + enc(mTimer1Obj.Monday);
				url += "&Tuesday=" + enc(mTimer1Obj.Tuesday);
				url += "&Wednesday=" + enc(mTimer1Obj.Wednesday);
				url += "&Thursday=" + enc(mTimer1Obj.Thursday);
				url += "&Friday=" + enc(mTimer1Obj.Friday);
				url += "&Saturday=" + enc(mTimer1Obj.Saturday);
				url += "&Sunday=" + enc(mTimer1Obj.Sunday);
			}
			// The first nine characters of sn choose which device fields are sent; an sn shorter
			// than nine characters makes substring throw, which the catch turns into the Error
			// JSON.
			String snPrefix = mTimer1Obj.sn.substring(0, 9);
			Log.i(TAG, snPrefix);
			// Two prefixes share the state, speed and mode fields; a prefix matching no branch
			// sends only the common timer fields.
			if (snPrefix.equals("YT01ZR001") || snPrefix.equals("YT01ZR101")) {
				url += "&state=" + enc(mTimer1Obj.state);
				url += "&speed=" + enc(mTimer1Obj.speed);
				url += "&mode=" + enc(mTimer1Obj.mode);
			} else if(snPrefix.equals("YT01ZR002")) {
				url += "&led1=" + enc(mTimer1Obj.led1);
				url += "&led2=" + enc(mTimer1Obj.led2);
				url += "&led3=" + enc(mTimer1Obj.led3);
			} else if(snPrefix.equals("YT01ZR003")) {
				url += "&state=" + enc(mTimer1Obj.state);
			}else if(snPrefix.equals("YT01ZR004")) {
				url += "&state=" + enc(mTimer1Obj.state);
			}
			Json = getDataFromServer(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Json;
	}
	//服务器删除时间
	public static String DeleteTimeToServer(String sn, String time) { 
		String Json = Error;
		try {
			String url = URL_HEAD;
			// The timer to remove is identified by the pair of sn and time.
			url += "/api/do_php_timer_set.php?cmd=delete&sn=" + enc(sn);
			url += "&time="+ enc(time);
			Json = getDataFromServer(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Json;
	}
	//服务器时间开关
		public static String TurnTimeToServer(String sn, String time, String turn) { 
			String Json = Error;
			try {
				String url = URL_HEAD;
				url += "/api/do_php_timer_set.php?cmd=OnOff&sn=" + enc(sn);
				// The turn argument is sent under the OnOff parameter, the same name
				// AddTimeToServer uses for the timer's initial switch state.
				url += "&time="+ enc(time)+"&OnOff="+enc(turn);
				Json = getDataFromServer(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Json;
		}
	/**
	 * Turns any value into a URL-encoded string: String.valueOf makes null the text null, and "a
	 * b&c" becomes "a+b%26c".
	 */
	private static String enc(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the unencoded text, although every Java platform is required to
			// support UTF-8.
			return text;
		}
	}

	/**
	 * Splits the URL at its first '?' and posts the rest as a form body. For example, URL_HEAD +
	 * "/api/account.php?cmd=getCode&phone=123" posts "cmd=getCode&phone=123" to URL_HEAD +
	 * "/api/account.php".
	 */
	public static String getDataFromServer(String uri) throws Exception {
		String responseJson = "";
		
		// each request keeps its own client: requests from two threads at once would share one
		HttpClient mClient = client = new DefaultHttpClient();
		try {
			// the parameters carry passwords, so they go in the form body and only the path is logged
			int queryStart = uri.indexOf('?');
			// A URL without '?' is posted whole, and the request is then sent with no body.
			String path = queryStart < 0 ? uri : uri.substring(0, queryStart);
			xqLog.showLog(TAG, path);
			HttpPost httpRequest = new HttpPost(path);
			// 构建PHP所需要的HeadMap格式
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (queryStart >= 0) {
				// The query the callers built is already percent-encoded by enc, so it is sent
				// unchanged as the form body.
				httpRequest.setEntity(new StringEntity(uri.substring(queryStart + 1), "UTF-8"));
			}
			
			// 发送请求,获取服务器端的返回
			HttpResponse httpResponse = mClient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			// EntityUtils reads the whole body, using the charset from the response's Content-Type
			// and falling back to ISO-8859-1 when none is given.
			responseJson = EntityUtils.toString(httpEntity);
		} catch (Exception e) {
			xqLog.showLog(TAG, "报错问题:" +e.toString());
			// the callers answer a failed request with their Error JSON
			throw e;
		} finally {
			// Runs on success and failure alike, releasing the connections; a client that has been
			// shut down cannot be reused, so each call builds a new one.
			mClient.getConnectionManager().shutdown();
		}
		// Reached only on success, carrying the body text exactly as the server sent it.
		return responseJson;
	}

}
