/*
 * One shared session record. updateFromParams overwrites all four fields at once from a reply's
 * "parameter" map. toQueryString turns them back into a URL-encoded query string.
 */
package com.icbc.echannel.application;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 会话信息
 */
public final class SessionInfo {
	private static final SessionInfo instance = new SessionInfo();

	private String sessionId = "";
	private String applicationId = "";
	private String pageId = "";
	private String wapVersion = "";

	private SessionInfo() {
	}

	public static SessionInfo getInstance() {
		return instance;
	}

	/**
	 * 从会话应答的 parameter 中更新会话
	 * 
	 * @param reply
	 *            整个应答
	 */
	public static void updateFromParams(HashMap<?, ?> reply) {
		// The reply must be non-null, and "parameter" must be a Map or absent. When it is absent
		// the old session is kept; a key missing inside it clears that field to "".
		Map<?, ?> params = (Map<?, ?>) reply.get("parameter");
		if (params == null) {
			return;
		}
		instance.sessionId = text(params.get("dse_sessionId"));
		instance.applicationId = text(params.get("dse_applicationId"));
		instance.pageId = text(params.get("dse_pageId"));
		instance.wapVersion = text(params.get("wapVersion"));
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * 会话参数串；无会话时为 "0"
	 */
	public String toQueryString() {
		// Only sessionId decides this check. For example, sessionId "a b" yields
		// "dse_sessionId=a+b&..." even when the other fields are empty.
		if (sessionId.length() == 0) {
			return "0";
		}
		try {
			return "dse_sessionId=" + URLEncoder.encode(sessionId, "UTF-8")
					+ "&dse_applicationId=" + URLEncoder.encode(applicationId, "UTF-8")
					+ "&dse_pageId=" + URLEncoder.encode(pageId, "UTF-8")
					+ "&wapVersion=" + URLEncoder.encode(wapVersion, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			return "0";
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getWapVersion() {
		return wapVersion;
	}
}
