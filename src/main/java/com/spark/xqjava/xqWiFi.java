/*
 * Static Wi-Fi and network values shared app-wide. Strings start empty, numbers start at 0, and
 * the ip4 elements start null.
 */
package com.spark.xqjava;

public class xqWiFi {
	public static  String SSID="";
	public static  String PWD="";
	public static byte mAuthMode;
	public static String IP="";
	public static int port;
	public static String broadCastIP="";
	public static   String mAuthString="";
	public static String [] ip4=new String[4];
}
