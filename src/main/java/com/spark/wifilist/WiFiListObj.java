package com.spark.wifilist;

/**
 * 设备扫描到的一个Wi-Fi
 */
public class WiFiListObj {
	public String ssid;
	public String rssi;
	public String bssid;
}
