package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's location result: the latitude, longitude and altitude of
 * an Android Location, as its provider reported them.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final double altitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}
}
