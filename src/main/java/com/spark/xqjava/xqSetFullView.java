/*
 * Makes an activity's status bar translucent, so its content can draw behind the bar.
 */
package com.spark.xqjava;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.WindowManager;

public class xqSetFullView {
	/**
	 * 设置状态栏半透明
	 */
	@SuppressLint("InlinedApi")
	public static void set(Activity mContext){

		mContext.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}			
}
