/*
 * Stand-in for the Baidu location SDK, which is not served: only the members the app calls.
 * One fix: coordinates and, when Android's Geocoder found one, the address.
 */
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	String addrStr;
	String province;
	String city;

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
