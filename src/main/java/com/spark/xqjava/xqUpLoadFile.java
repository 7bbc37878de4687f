/*
 * Uploads a local file as a multipart POST and reports the outcome through a Handler. On a reply
 * whose "result" is 1, it stores the returned icon update time and icon URL under keys prefixed
 * with the login phone number, then sends upLoadSuccess.
 */
package com.spark.xqjava;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.spark.tcpandudp.xqDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class xqUpLoadFile {
	/**
	 * Static and replaced on every upLoad call; the response callback reads the instance set by
	 * the latest call.
	 */
	static xqSave mSave;
	public static String TAG="xqUpLoadFile";
	/**
	 * The system property "spark.upload.url", when set, overrides the default address.
	 */
	static String uploadUrl=System.getProperty("spark.upload.url", "http://files.example:8080/api/up_Image.php");
	/**
	 * Posts the file as the multipart field "file". A missing or unopenable file sends 34604, and
	 * a failed request or a reply that cannot be decoded or parsed sends 34602.
	 */
	public static void upLoad(Context mContext,final Handler han,String fileAddr){
		mSave=new xqSave(mContext);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();  
        xqLog.showLog(TAG, "uploadUrl:"+uploadUrl); 
        try {
            File f = new File(fileAddr);//获取文件图片的路径  
            if (f.exists()) {
            	xqLog.showLog(TAG, "文件存在"); 
				params.put("file", f);// 将上传的图片加入到请求参数中  
			}else{
				xqLog.showLog(TAG, "文件不存在"); 
				han.sendEmptyMessage(xqConst.upLoadFileNoExist);
				return;
			}	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			han.sendEmptyMessage(xqConst.upLoadFileNoExist);
			return;
		}
        client.post(uploadUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] heards, byte[] data) {
				try {
					// The reply is decoded as UTF-8 before being parsed as JSON.
					String reply=new String(data,"utf-8");
					xqLog.showLog(TAG+"---", reply); 
					try {
						JSONObject replyJson=new JSONObject(reply);
						int code=replyJson.getInt("result");
						// Any result other than 1 sends no message.
						if(code==1){
							xqDevice.loginPhone=mSave.getStringData(mSave.phone);
							// Stored as "<phone>iconUpdateTime"; xqPictureSave later copies this
							// value to "<phone>iconLocalTime".
							mSave.saveStringData(xqDevice.loginPhone+mSave.iconUpdateTime1, replyJson.getString("iconUpdateTime"));
							mSave.saveStringData(xqDevice.loginPhone+mSave.iconUrl1, replyJson.getString("iconUrl"));
							han.sendEmptyMessage(xqConst.upLoadSuccess);
						}
						
					} catch (JSONException e) {
						 e.printStackTrace();
						 han.sendEmptyMessage(xqConst.upLoadFail);
					}	
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					han.sendEmptyMessage(xqConst.upLoadFail);
				}	
			}

			@Override
			public void onFailure(int statusCode, Header[] heards, byte[] data, Throwable error) {
				han.sendEmptyMessage(xqConst.upLoadFail);
			}
		});

	}

}
