/*
 * Stand-in for the Baidu location SDK, which is not served: only the members the app calls.
 * Receives a fix from LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
