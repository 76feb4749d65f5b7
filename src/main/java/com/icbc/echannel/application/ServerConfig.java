/*
 * One shared instance holds three kinds of state. The first is the server-supplied map set by
 * saveServerConfig, which the version and update getters read with fallback defaults. The second
 * is the set of URL getters, which append fixed paths to mainUrl or, while that is unset, to
 * Constants.serverUrl plus "/MobileServer". The third is the values stored through ConfigDao under
 * fixed key names. Nothing here is synchronized.
 */
package com.icbc.echannel.application;

import com.icbc.echannel.http.DeviceUtil;
import com.icbc.echannel.storage.ConfigDao;

import java.util.HashMap;

/**
 * 服务器配置：服务器地址、服务器下发的配置和用户设置。配置摘要、配置、菜单、地区和绑定提示保存在
 * User_Config 中，其余只在本次运行中有效。
 */
public final class ServerConfig {
	private static final ServerConfig instance = new ServerConfig();

	private String mainUrl;
	private String allConfig = "";
	private String contactJson = "";
	private boolean inited = false;
	private HashMap<?, ?> serverConfig = new HashMap<String, Object>();

	private ServerConfig() {
	}

	public static ServerConfig getInstance() {
		return instance;
	}

	/**
	 * 保存服务器配置（配置文件中的 config 对象）
	 */
	public static void saveServerConfig(HashMap<?, ?> config) {
		// A null argument becomes an empty map, so serverValue never dereferences null. Otherwise
		// the caller's map object is stored as given, and later changes to it are seen here.
		instance.serverConfig = (config == null) ? new HashMap<String, Object>() : config;
	}

	private String serverValue(String key, String defaultValue) {
		Object value = serverConfig.get(key);
		// Non-string values are turned into text; for example, an Integer 12 yields "12". Only a
		// missing or null entry yields the default.
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * 服务器上的客户端版本号；未给出时视同已安装的版本
	 */
	public String getServerVersionCode() {
		// A missing entry therefore reads the same as the installed version code.
		return serverValue("serverVersionCode", String.valueOf(DeviceUtil.getVersionCode()));
	}

	public String getServerVersionName() {
		return serverValue("serverVersionName", "");
	}

	/**
	 * 是否强制升级，"0" 允许暂不更新
	 */
	public String getForceUpdate() {
		return serverValue("forceUpdate", "0");
	}

	// 服务器地址

	public void setMainUrl(String url) {
		this.mainUrl = url;
	}

	private String getMainUrl() {
		return mainUrl == null ? Constants.serverUrl + "/MobileServer" : mainUrl;
	}

	public String getEChannelConfigUrl() {
		return getMainUrl() + "/config";
	}

	public String getRequestUrl() {
		return getMainUrl() + "/request";
	}

	public String getEstablishSessionUrl() {
		return getMainUrl() + "/session";
	}

	public String getMobileLifeImgUrl() {
		return getMainUrl() + "/image";
	}

	public String getUpdateApkUrl() {
		return getMainUrl() + "/apk/ICBCAndroidEChannel.apk";
	}

	// 保存在 User_Config 中

	public String getAllConfigSha1() {
		return ConfigDao.getConfig("allConfigSha1");
	}

	public void setAllConfigSha1(String allConfigSha1) {
		ConfigDao.setConfig("allConfigSha1", allConfigSha1);
	}

	public String getConfigJson() {
		return ConfigDao.getConfig("configJson");
	}

	public void setConfigJson(String configJson) {
		ConfigDao.setConfig("configJson", configJson);
	}

	public String getMenuJson() {
		return ConfigDao.getConfig("menuJson");
	}

	public void setMenuJson(String menuJson) {
		ConfigDao.setConfig("menuJson", menuJson);
	}

	/**
	 * 当前地区
	 */
	public String getLocalArea() {
		return ConfigDao.getConfig("localArea");
	}

	public void setLocalArea(String localArea) {
		ConfigDao.setConfig("localArea", localArea);
	}

	/**
	 * 绑定手机不再提示
	 */
	public boolean isBindMobileNeverTip() {
		return ConfigDao.getBooleanConfig("bindMobileNeverTip");
	}

	public void setBindMobileNeverTip(boolean neverTip) {
		ConfigDao.setBooleanConfig("bindMobileNeverTip", neverTip);
	}

	// 只在内存中

	public String getAllConfig() {
		return allConfig;
	}

	public void setAllConfig(String allConfig) {
		this.allConfig = allConfig;
	}

	public String getContactJson() {
		return contactJson;
	}

	public void setContactJson(String contactJson) {
		this.contactJson = contactJson;
	}

	/**
	 * 本次运行是否已加载配置
	 */
	public boolean isInited() {
		// Held only in memory: a new process starts with false until markInited runs.
		return inited;
	}

	public void markInited() {
		this.inited = true;
	}
}
