/*
 * Stores itself in a static field during onCreate. Static getters hand out that instance and the
 * SessionInfo and ServerConfig singletons anywhere in the process.
 */
package com.icbc.echannel.application;

import android.app.Application;

/**
 * 应用程序对象，持有会话信息与服务器配置
 */
public class ICBCApplication extends Application {
	private static ICBCApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity runs, so DeviceUtil and DatabaseHelper find it.
		instance = this;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static ICBCApplication getInstance() {
		return instance;
	}

	/**
	 * 会话信息
	 */
	public static SessionInfo getSessionInfo() {
		return SessionInfo.getInstance();
	}

	/**
	 * 服务器配置
	 */
	public static ServerConfig getServerConfig() {
		return ServerConfig.getInstance();
	}
}
