/*
 * Keeps activities in a shared static list so that exit() can call finish() on each one in it.
 */
package com.spark.xqjava;

import android.app.Activity;

import java.util.ArrayList;

/*
 * xqActivityList class
 * 1、管理Activity
 */
public class xqActivityList {
	
	public static ArrayList<Activity> list = new ArrayList<Activity>();
	
	
	//退出所有的Activity
	public static void exit(){
		for(Activity act : list){
			act.finish();
		 }
	}
}
