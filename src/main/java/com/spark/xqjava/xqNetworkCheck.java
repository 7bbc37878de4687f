/*
 * Answers whether an active network is connected and, for Wi-Fi, records the current network's
 * name and security class in the static xqWiFi fields. Both checks return false when there is no
 * connectivity service or no active network.
 */
package com.spark.xqjava;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 网络状态检查
 */
public class xqNetworkCheck {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 连接的是Wi-Fi时返回true，并把SSID（去掉引号）写入xqWiFi.SSID，加密方式写入xqWiFi.mAuthMode
	 * （0 开放，1 WEP，2 WPA，3 WPA2）
	 */
	public static boolean getWiFiInfomation(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return false;
		}
		// The platform wraps the SSID in double quotes; they are stripped so it can equal
		// ScanResult.SSID, which is unquoted.
		xqWiFi.SSID = wifiInfo.getSSID().replace("\"", "");
		// Stays 0 when no scan result carries this name; when several do, the last one decides.
		xqWiFi.mAuthMode = 0;
		List<ScanResult> results = wm.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (xqWiFi.SSID.equals(result.SSID)) {
					String cap = result.capabilities;
					// WPA2 is tested before WPA because "WPA2" contains "WPA"; for example
					// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 3.
					xqWiFi.mAuthMode = (byte) (cap.contains("WPA2") ? 3 : cap.contains("WPA") ? 2 : cap.contains("WEP") ? 1 : 0);
				}
			}
		}
		return true;
	}
}
