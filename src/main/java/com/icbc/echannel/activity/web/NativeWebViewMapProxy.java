/*
 * Uses a location client to feed the device position to a map page in a WebView. The constructor
 * gets the system LocationManager and sets up the client for repeated fixes every 500 ms with GPS
 * on and gcj02 coordinates, but nothing is located until openGPS starts it. Each fix is stored in
 * myLocation and drawn on the page through setMyLocationMaker, and the first fix also sends a
 * message with what 951 to the caller's handler. The getters format the stored fix to five
 * decimals and return empty values before any fix; getJsonLocation and getMyLocation also ask for
 * a new fix but return the stored one at once. closeGPS stops the client.
 */
package com.icbc.echannel.activity.web;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.icbc.echannel.view.ICBCDialog;

import java.text.DecimalFormat;

/**
 *  页面JS扩展百度地图
 */
public class NativeWebViewMapProxy {

	private LocationManager locationManager;
	private Activity context;
	private WebView mMapWebView;
	private Handler handler;
	
	public NativeWebViewMapProxy(Activity context, WebView mMapWebView, Handler handler) {
		this.context = context;
		this.mMapWebView = mMapWebView;
		this.handler = handler;
		// Field initializers, including myListener and mLocationClient = null, run before this
		// body, so the listener registered here already exists and the client built here is not
		// overwritten.
		initLocationManager();
	}
	
	/**
	 * Only warns when both GPS and network providers are off and showDialog is true; it never
	 * stops openGPS from starting the client.
	 */
	private void checkProvider(boolean showDialog) {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			if (showDialog) {
				ICBCDialog.createAlertDialog(
						context,
						"地图功能需要开启定位功能才能进行,请先到设置中打开定位功能。").show();
			}
		}
	}
	
	/**
	 * 初始化地图定位，并设置定位监听
	 */
	private void initLocationManager() {
		locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		mLocationClient = new LocationClient(context.getApplicationContext());
		
		// 注册定位监听
		mLocationClient.registerLocationListener(myListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("gcj02");// 设置坐标类型
		option.setScanSpan(500);// 设置发起定位请求的间隔时间为500ms
		option.disableCache(false);// 启用缓存定位
		mLocationClient.setLocOption(option);
	}
	
	public LocationClient mLocationClient = null; 
	/**
	 * Always five decimals, e.g. 12.3 is formatted as "12.30000".
	 */
	private DecimalFormat locationFormat = new DecimalFormat("0.00000");
	private BDLocation myLocation;

	public BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				setMyLocation(location);
				// setMyLocationMaker reads the field that setMyLocation has just updated, so this
				// order matters.
				setMyLocationMaker(location);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
		}
	};
	
	/**
	 * 请求定位
	 */
	private void requestLocation() {
		// Does nothing until openGPS has started the client, and the answer arrives later through
		// myListener, not as a return value.
		if(mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	/**
	 * The handler is notified only on the first fix, while myLocation is still null; later fixes
	 * just replace the stored value.
	 */
	final void setMyLocation(BDLocation myLocation) {
		if (this.myLocation == null) {
			// 第一次获取位置后通知handler
			this.myLocation = myLocation;
			Message msg = Message.obtain();
			msg.what = 951;
			handler.sendMessage(msg);
		} else {
			this.myLocation = myLocation;
		}
	}
	
	/**
	 * 关闭GPS
	 */
	public void closeGPS() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	
	/**
	 * 获取Json字符串形式的经度纬度
	 * 
	 * @return 返回值：{'Longitude':'经度','Latitude':'纬度'}
	 */
    public String getJsonLocation() 
    { 
        requestLocation();
        
    	// Returns single-quoted pseudo-JSON, with both values empty strings when no fix has
    	// arrived yet.
    	return myLocation != null ? "{'Longitude':'"
					+ locationFormat.format(myLocation.getLongitude())
							.toString()
					+ "','Latitude':'"
					+ locationFormat.format(myLocation.getLatitude())
							.toString() + "'}"
				: "{'Longitude':'" + "" + "','Latitude':'" + "" + "'}" ;     	
    }

	/**
	 * 返回纬度值
	 * 
	 * @return locationFormat.format(myLocation.getLatitude()).toString()
	 */
	public String getLatitude() {
		return myLocation != null ? locationFormat.format(
				myLocation.getLatitude()).toString() : "";
	}

	/**
	 * 返回经度
	 *
	 * @return locationFormat.format(myLocation.getLongitude()).toString()
	 *
	 */
	public String getLongitude() {
		return myLocation != null ? locationFormat.format(
				myLocation.getLongitude()).toString() : "";
	}
	
	/**
	 * 获取当前定位点
	 * @return
	 */
	public BDLocation getMyLocation() {
		
        // The returned location is the one stored before this request; it may be null.
        requestLocation();
		
		return myLocation;
	}
	
	/**
	 * 网点点击事件
	 * 
	 * @param obj
	 */
	public void netInfoClick(String obj) {
		// The message with what 95 carries the page's string as obj to the caller's handler.
		try {
			Message msg = Message.obtain();
			msg.what = 95;
			msg.obj = obj;
			handler.sendMessage(msg);
		} catch (Exception e) {
			//网点点击事件有误
		}
	}
	
	/**
	 * 打开GPS
	 * 
	 * @param showDialog
	 *            true代表显示dialog，false代表不显示dialog
	 */
	public void openGPS(boolean showDialog) {
		// Any exception from checkProvider or from starting the client shows the same location-off
		// alert.
		try {
			checkProvider(showDialog);
			// 开始自动定位
			mLocationClient.start();
			requestLocation();
		} catch (Exception e) {
			ICBCDialog.createAlertDialog(
					context,
					"地图功能需要开启定位功能才能进行,请先到设置中打开定位功能。").show();
		}
	}
	
	/**
	 * 在地图上设置并显示网点名称
	 * 
	 * @param netName
	 */
	public void setAndShowNetMaker(String netName) {
		// Only the empty string is skipped; the name is placed inside single quotes in the script.
		if (!"".equals(netName))
			mMapWebView.loadUrl("javascript:setAndShowNetMaker('" + netName + "')");
	}

	/**
	 * 以当前定位点为地图中心
	 * 
	 * @param location
	 */
	public void setMapCenter(BDLocation location) {
		// Latitude is passed first, then longitude, both as five-decimal strings.
		mMapWebView.loadUrl("javascript:setMapCenter('"
				+ locationFormat.format(myLocation.getLatitude()).toString()
				+ "'," + "'"
				+ locationFormat.format(myLocation.getLongitude()).toString()
				+ "')");

	}

	/**
	 * 添加当前位置点
	 * 
	 * @param location
	 */
	public void setMyLocationMaker(BDLocation location) {
		mMapWebView.loadUrl("javascript:setMyLocationMaker('"
				+ locationFormat.format(myLocation.getLatitude()).toString()
				+ "'," + "'"
				+ locationFormat.format(myLocation.getLongitude()).toString()
				+ "')");
	}
}
