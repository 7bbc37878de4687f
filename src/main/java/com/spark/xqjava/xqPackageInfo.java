/*
 * Reports the installed app version and the version published by the server to a handler, each
 * wrapped in a PackageInfo as the message object. The server query stores several server values
 * through xqSave before posting, so a receiver of that message can already read them.
 */
package com.spark.xqjava;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.spark.http.xqHttpHelper;

import org.json.JSONObject;

/**
 * 本地和服务器的版本信息
 */
public class xqPackageInfo {
	private static final String TAG = "xqPackageInfo";

	/** 发 4102，obj 为本应用的 PackageInfo */
	public static void readCurrentVersion(Context context, Handler handler) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			handler.obtainMessage(xqConst.getLocalPackageInfo, info).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器查询版本（cmd=getZRGC1），保存 appUrl、SYSImage、SYSImageTime、loginImg 和 type（净化器型号表），
	 * 再发 4103，obj 为带服务器 versionCode / versionName 的 PackageInfo
	 */
	public static void getServerAppVision(Context context, final Handler handler, final String apkName) {
		final xqSave mSave = new xqSave(context);
		// The HTTP call runs on a new thread; the result reaches the caller only through the
		// handler's looper.
		new Thread() {
			@Override
			public void run() {
				try {
					String json = xqHttpHelper.doGetVisionFromServer(apkName);
					xqLog.showLog(TAG, "resultJson-->" + json);
					JSONObject jObj = new JSONObject(json);
					// A result other than 1 ends the thread with nothing saved and no message; a
					// missing field or parse error is printed and also sends nothing, though
					// values saved before it stay stored.
					if (jObj.getInt("result") != 1) {
						return;
					}
					mSave.saveStringData("appUrl", jObj.getString("appUrl"));
					// get().toString() keeps a JSON array or object as its JSON text, which is how
					// "type" is stored.
					mSave.saveStringData("SYSImage", jObj.get("SYSImage").toString());
					mSave.saveStringData("SYSImageTime", jObj.getString("SYSImageTime"));
					mSave.saveStringData("loginImg", jObj.getString("loginImg"));
					mSave.saveStringData("type", jObj.get("type").toString());
					PackageInfo info = new PackageInfo();
					info.versionCode = jObj.getInt("versionCode");
					info.versionName = jObj.getString("versionName");
					handler.obtainMessage(xqConst.getServerPackageInfo, info).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
