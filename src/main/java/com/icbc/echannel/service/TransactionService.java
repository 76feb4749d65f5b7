/*
 * Runs the client's server exchanges through HttpClientFactory, using the ServerConfig and
 * SessionInfo singletons. initClient compares the stored configuration hash with the server and
 * downloads new configuration when they differ. It then sets the update flag and loads the menus
 * into ICBCAllMenuService. sendRequest adds session fields and the device id and records the
 * reply's page id in SessionInfo, while sendPortalRequest posts to the establish-session URL and
 * can refresh SessionInfo. Exceptions are caught and returned as responses rather than thrown.
 */
package com.icbc.echannel.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.Base64;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.application.SessionInfo;
import com.icbc.echannel.http.DeviceUtil;
import com.icbc.echannel.http.HttpClientFactory;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.echannel.pojo.HttpRespEntity.HttpRespResultType;

import java.util.HashMap;

/**
 * 事务服务
 * 
 */
public final class TransactionService {

	/**
	 * 初始化客户端
	 * 
	 * @return 初始化结果
	 */
	public static HttpRespEntity initClient() {
		// Cleared before any request, so even a failed initialization leaves the contact JSON
		// empty.
		ServerConfig.getInstance().setContactJson("");// 重新初始化时先清空
		HttpRespEntity response = new HttpRespEntity(
				HttpRespResultType.HTTP_REQUEST_OK);
		HashMap<String, String> params = new HashMap<String, String>();

		try {
			ServerConfig config = ServerConfig.getInstance();
			// 检查并加载配置文件
			params.put("checkOrLoadConfigFlag", "check");
			params.put("versionCode",
					new StringBuilder(String.valueOf(DeviceUtil.getVersionCode()))
							.toString());
			params.put("allConfigSHA1", config.getAllConfigSha1());
			response = HttpClientFactory.send(config.getEChannelConfigUrl(),
					params);
			if (response.getResult() == HttpRespResultType.HTTP_REQUEST_OK) {
				if (!"1".equals(response
						.getOpdata().get("matchFlag"))) {
					params.clear();
					// The second round, "load", omits the hash; the new hash is saved before
					// allConfig is decoded.
					params.put("checkOrLoadConfigFlag", "load");
					params.put("versionCode", new StringBuilder(String
							.valueOf(DeviceUtil.getVersionCode())).toString());
					response = HttpClientFactory.send(
							config.getEChannelConfigUrl(), params);
					if (response.getResult() == HttpRespResultType.HTTP_REQUEST_OK) {
						config.setAllConfigSha1((String) response.getOpdata()
								.get("allConfigSHA1"));
					} else {
						// A failed load response goes back to the caller unchanged.
						return response;
					}
					String allConfig = (String) response.getOpdata().get("allConfig");
					// allConfig arrives Base64-encoded and is decoded as GBK text; its "config"
					// and "menu" objects are then stored as separate JSON strings.
					config.setAllConfig(new String(Base64
							.decodeFast(allConfig), "GBK"));

					JSONObject allConfigJsonObj = (JSONObject) JSONObject
							.parse(config.getAllConfig());
					config.setConfigJson(allConfigJsonObj.getJSONObject(
							"config").toJSONString());
					config.setMenuJson(allConfigJsonObj.getJSONObject("menu")
							.toJSONString());
				}

				// 是否需要升级
				ServerConfig.saveServerConfig(JSONObject.parseObject(
						config.getConfigJson(), HashMap.class));
				// Example: server 12 and installed 10 set updateAvailable true, while equal codes
				// set it false. A non-numeric server code throws and is caught below.
				int versionCode = DeviceUtil.getVersionCode();
				int lastVersionCode = Integer.parseInt(ServerConfig
						.getInstance().getServerVersionCode());

				if (lastVersionCode > versionCode) {
					AppUpdateChecker.updateAvailable = true;
				} else {
					AppUpdateChecker.updateAvailable = false;
				}

				// Menus are reloaded on every successful initialization, whether or not new
				// configuration was downloaded.
				ICBCAllMenuService.loadConfig(JSONObject.parseObject(
						config.getMenuJson(), HashMap.class));
			}
		} catch (Exception ex) {
			// Any exception replaces the response with a failure carrying the
			// initialization-failed message.
			response = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED,
					"客户端初始化失败。");
		}

		return response;
	}

	/**
	 * 发送请求
	 * 
	 * @param operationName
	 *            请求操作名称
	 * @param params
	 *            请求参数
	 * @param isCustomOperationName
	 *            是否自定义操作名称
	 * @param withoutError
	 *            是否无错误
	 * @return 事务实体响应
	 */
	public static HttpRespEntity sendRequest(String operationName,
			HashMap params, boolean isCustomOperationName,
			boolean withoutError) {
		// Returned as is if an exception occurs before the send.
		HttpRespEntity response = new HttpRespEntity(
				HttpRespResultType.HTTP_REQUEST_FAILED);
		try {
			if (params == null) {
				params = new HashMap<String, String>();
			}

			SessionInfo session = SessionInfo.getInstance();// 会话信息
			if (session.toQueryString() == "0") {// 连接错误
				return new HttpRespEntity(HttpRespResultType.HTTP_SESSION_ERROR);
			}
			// Writes into the caller's map, so a passed-in params map comes back holding the
			// session fields.
			params.put("dse_sessionId", session.getSessionId());
			params.put("dse_applicationId", session.getApplicationId());
			params.put("dse_pageId", session.getPageId());
			params.put("wapVersion", session.getWapVersion());
			params.put("IMEI", DeviceUtil.getDeviceId());
			// Unless the name is custom, it gets the "Android" prefix, so "Login" is sent as
			// "AndroidLogin".
			params.put("dse_operationName", isCustomOperationName ? operationName
					: "Android" + operationName);
			response = HttpClientFactory.send(ServerConfig.getInstance()
					.getRequestUrl(), params);
			// Reads result → "parameter" → "dse_pageId". If any level is missing the read throws
			// and counts as empty, which is then stored as "-1".
			String pageId = "";
			try {
				pageId = ((HashMap) response
						.getResultHashMap().get("parameter")).get("dse_pageId")
						.toString();
			} catch (Exception ex) {
				pageId = "";
			}
			if (pageId.length() == 0) {
				pageId = "-1";
			}
			SessionInfo.getInstance().setPageId(pageId);
			// With withoutError false, the result is forced to OK and the error fields are
			// cleared. With it true, the server's result stays as returned.
			if (!withoutError) {
				response.setResult(HttpRespResultType.HTTP_REQUEST_OK);
				response.setErrorCode("");
				response.setErrorMessage("");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return response;
	}

	/**
	 * 发送portal请求
	 * 
	 * @param params
	 *            请求参数集合
	 * @param updateSession
	 *            是否需要更新SessionInfo
	 * @return 服务响应
	 */
	public static HttpRespEntity sendPortalRequest(
			HashMap params,
			boolean updateSession, boolean withoutError) {
		HttpRespEntity response = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
		try {
			if (params == null) {
				params = new HashMap<String, String>();
			}

			// Callers may supply their own token; "android" is used only when none is present.
			if (params.get("token") == null) {
				params.put("token", "android");
			}

			response = HttpClientFactory.send(ServerConfig.getInstance()
					.getEstablishSessionUrl(), params);

			// SessionInfo is refreshed only on an OK reply, before withoutError can overwrite the
			// result.
			if (updateSession
					&& response.getResult() == HttpRespResultType.HTTP_REQUEST_OK) {
				SessionInfo.updateFromParams(response
						.getResultHashMap());
			}

			if (!withoutError) {
				response.setResult(HttpRespResultType.HTTP_REQUEST_OK);
				response.setErrorCode("");
				response.setErrorMessage("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * 交易请求类型 *
	 */
	public static enum TransactionType {
		Init, /* 初始化 */
		EstablishSession, /* 建立会话，获取SessionInfo */
		EstablishSessionWithOutError,/* 无错误建立会话 */
		EstablishSessionWithOutUpdate, /* 建立会话，不修改SessionInfo属性 */
		EstablishSessionWithOutUpdateWithOutError,/* 无错误不修改SessionInfo属性建立会话 */
		Normal, /* 普通交易 */
		CustomOpName, /* 自定义操作名 */
		WithOutError,/* 无错误 */
		CustomOpNameWithOutError,/* 无错误自定义操作名 */
		GetByte,/* 流操作请求 */
	}
}
