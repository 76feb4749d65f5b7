package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: handed each location a LocationClient gets.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
