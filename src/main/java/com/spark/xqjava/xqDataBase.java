/*
 * Holds app-wide static lists and one command object that any class can read, add to or replace.
 * Nothing in this class fills or clears them, so their contents belong to whichever callers write
 * them.
 */
package com.spark.xqjava;

import com.spark.snlist.SnObj;
import com.spark.tcpandudp.xqCmdObj;
import com.spark.wifilist.WiFiListObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 变量常量
 */
public class xqDataBase {
	
	//传递数据
	public static List<Map<String, Object>> listItemAll = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> listItemUser = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> listItemOther = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> listShare = new ArrayList<Map<String, Object>>();
	public static ArrayList<xqPictureObj> pic = new ArrayList<xqPictureObj>();
	
	public static ArrayList<WiFiListObj> listwifi = new ArrayList<WiFiListObj>();
	public static ArrayList<SnObj> listsn = new ArrayList<SnObj>();
	/**
	 * One xqCmdObj is created when the class loads and is shared by every user, rather than a new
	 * one per use.
	 */
	public static xqCmdObj cmdObj= new xqCmdObj();

}
