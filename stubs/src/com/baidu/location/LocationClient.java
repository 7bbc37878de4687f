/*
 * Stand-in for the Baidu location SDK, which is not served: only the members the app calls.
 * It finds the place through Android's own LocationManager (the newest last-known fix of any
 * provider) and Geocoder, and hands a BDLocation to the registered listeners on the main thread,
 * once per scan span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			requestLocation();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(poll);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(poll);
	}

	public boolean isStarted() {
		return started;
	}

	/** Looks the place up now on a worker thread; the listeners hear of it on the main thread. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = locate();
				if (location == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (started) {
							for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}.start();
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.latitude = best.getLatitude();
		location.longitude = best.getLongitude();
		if (option.needAddress) {
			try {
				List<Address> list = geocoder.getFromLocation(location.latitude, location.longitude, 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					location.province = a.getAdminArea();
					location.city = a.getLocality();
					location.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return location;
	}
}
