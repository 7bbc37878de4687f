/*
 * Reads the BSSID of the Wi-Fi network the device is connected to, through the platform
 * WifiManager.
 */
package com.spark.espsmart;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	/** 当前连接的路由器BSSID，未连接Wi-Fi时为null */
	public String getWifiConnectedBssid() {
		// Looks up the Wi-Fi service through the application context; a missing manager or missing
		// connection info gives null rather than an exception.
		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
