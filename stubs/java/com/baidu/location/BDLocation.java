package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's location result: the latitude and longitude of an Android
 * Location, as its provider reported them.
 */
public class BDLocation {

	/**
	 * Only Android's unconverted coordinates are kept here; Baidu's BDLocation also reports fix
	 * type, radius and address.
	 */
	private final double latitude;
	private final double longitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
