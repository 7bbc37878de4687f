/*
 * Reads the default display's width in pixels from the activity's window manager into fresh
 * DisplayMetrics.
 */
package com.spark.xqjava;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕宽度（像素）
 */
public class xqScreenWh {

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
