/*
 * Thin wrappers over Log that print only when BuildConfig.DEBUG is set; showToast is not gated and
 * shows a short toast in every build.
 */
package com.spark.xqjava;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.spark.smart.BuildConfig;

/**
 * 日志输出，只在调试版本中打印
 */
public class xqLog {

	public static void showLog(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(tag, msg);
	}

	public static void showLogv(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.v(tag, msg);
	}

	public static void showLogd(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
