package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options: whether GPS is used, how often updates
 * come and whether a last known (cached) location may be handed out. The address type and the
 * coordinate type are accepted and have no effect here: no address is looked up and locations
 * keep the coordinates their provider reported.
 */
public class LocationClientOption {

	boolean openGps;
	int scanSpan;
	boolean cacheDisabled;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	/** 定位更新的间隔（毫秒） */
	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}
}
