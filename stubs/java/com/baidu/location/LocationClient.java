package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, handing on to Android's LocationManager:
 * start() asks the enabled providers (GPS only when the option opens it, and the network) for
 * updates at the option's interval, requestLocation() hands the freshest last known location on
 * (unless the option disables the cache), and every location reaches the registered listeners on
 * the main thread as a BDLocation.
 */
public class LocationClient {

	private final LocationManager manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption locOption) {
		option = locOption;
	}

	public void start() {
		for (String provider : providers())
			manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
		started = true;
	}

	public void stop() {
		manager.removeUpdates(updates);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 把最新的已知位置交给监听者；之后的位置由 start() 申请的更新送来 */
	public void requestLocation() {
		if (option.cacheDisabled)
			return;
		Location latest = null;
		for (String provider : providers()) {
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (latest == null || known.getTime() > latest.getTime()))
				latest = known;
		}
		if (latest != null)
			deliver(latest);
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			providers.add(LocationManager.GPS_PROVIDER);
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private void deliver(Location location) {
		final BDLocation bdLocation = new BDLocation(location);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(bdLocation);
			}
		});
	}
}
