/*
 * Formats the current time, or a time moved back by a day or by some hours, into several fixed
 * text patterns; it can also turn such text into a number or compare two timestamps. Each method
 * builds a new SimpleDateFormat, which uses the default time zone and locale. The method stores
 * that formatter and its result in shared static fields before returning.
 */
package com.spark.xqjava;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 时间管理
 * 
 */
public class xqDate {
	public static String TAG = "xqDate";
	/**
	 * Scratch fields that every method below reassigns; their values only matter until the method
	 * returns.
	 */
	static String date;
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat sDateFormat;
	
	// 日期
	@SuppressLint("SimpleDateFormat")
	public static String getData() {
		date = "";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = sDateFormat.format(new java.util.Date());
		return date;
	}
	// 24小时制
	@SuppressLint("SimpleDateFormat")
	public static String getDateAndHourMintue() {
		date = "";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date = sDateFormat.format(new java.util.Date());
		return date;
	}
	// 24小时制
	@SuppressLint("SimpleDateFormat")
	public static String getAllTimeAndData() {
		date = "";
		// Gives fourteen digits with no separators, so the text sorts in time order.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new java.util.Date());
		return date;
	}
	// 24小时制
	@SuppressLint("SimpleDateFormat")
	public static long getlongAllTimeAndData() {
		date = "0";
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new java.util.Date());
		// Parses the same 14 digits, which fit easily in a long; the digit order is kept, so later
		// times give larger numbers.
		return Long.parseLong(date);
	}
	// 24小时制 前一天
	@SuppressLint("SimpleDateFormat")
	public static String getYesterdayTimeAndData() {
		date = "";
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		// Calendar.add carries across month and year ends, so on the first day of a month it
		// yields the last day of the previous month.
		ca.add(Calendar.DATE, -1);
		Date lastDate = ca.getTime();
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(lastDate);
		return date;
	}
	// 24小时制 前tim小时
	@SuppressLint("SimpleDateFormat")
	public static String getLastDateAndHourMintue(int tim) {
		date = "";
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		// A negative tim moves the time forward instead of back.
		ca.add(Calendar.HOUR, -tim);
		Date lastDate = ca.getTime();
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date = sDateFormat.format(lastDate);
		return date;
	}
	// 24小时制
	@SuppressLint("SimpleDateFormat")
	public static String getDateAndHourMintueSecond() {
		date = "";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date = sDateFormat.format(new java.util.Date());
		return date;
	}
	// 中文日期
	@SuppressLint("SimpleDateFormat")
	public static String getChineseData() {
		date = "";
		sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		date = sDateFormat.format(new java.util.Date());
		return date;
	}
	
	/*
	 * 去掉空格、"-"、":"后转为long
	 */
	public static long dateAndTimeChangeLong(String time){
		// On getDateAndHourMintue output this leaves 12 digits. Any other leftover character makes
		// Long.parseLong throw NumberFormatException, and a null time throws as well.
		return Long.parseLong(time.replace(" ", "").replace("-", "").replace(":", ""));
	}
	
	/*
	 * 比较大小比较时间 frist > second
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean fristTimeIsBig(String frist,String second){
		// Returns true when frist is equal to or later than second. If either string fails to
		// parse, the exception is printed and false is returned.
		boolean flag = false;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 long diff;  
         long days;  
         long hours;  
         long minutes;  
		try {
			Date d1 = sf.parse(frist);
			Date d2 = sf.parse(second);
			 diff = d1.getTime() -d2.getTime();//这样得到的差值是毫秒级别
			 xqLog.showLog(TAG, "frist-second:"+diff);
			 if(diff<0){
				 flag = false;
			 }
			 else{
				 // Days, hours and minutes are only logged. For example, a diff of 90,061,000 ms
				 // gives 1 day, 1 hour and 1 minute, with the extra second dropped.
				 days = diff / (1000 * 60 * 60 * 24);  
				 hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);  
				 minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);  
				 xqLog.showLog(TAG, "相差:"+days+"天"+hours+"小时"+minutes+"分");
				 flag = true;
			 }
			 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

}
