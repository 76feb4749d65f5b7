/*
 * parseParams turns a query string into a MultiValueMap, URL-decoding each key and value.
 * parseQueryString collapses that map to first values. The two buildQueryString overloads encode
 * back through appendPair. normalizeUrl and isServerUrl relate page addresses to
 * Constants.serverUrl.
 */
package com.icbc.echannel.http;

import android.net.Uri;

import com.icbc.echannel.application.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数工具：查询串（UTF-8 URL编码）的拼接与解析，页面地址补全。
 */
public final class RequestParams {

	private static final String CHARSET = "UTF-8";

	/**
	 * 解析查询串"a=1&b=2"；没有"="的项取空值，同名参数取第一个值。
	 */
	public static Map<String, String> parseQueryString(String query) {
		MultiValueMap<String, String> all = parseParams(query);
		Map<String, String> params = new HashMap<String, String>();
		for (String key : all.keys()) {
			params.put(key, all.getFirst(key));
		}
		return params;
	}

	/**
	 * 拼接查询串，键和值均URL编码；null值作空串。
	 */
	public static String buildQueryString(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			appendPair(query, entry.getKey(), entry.getValue());
		}
		return query.toString();
	}

	/**
	 * 补全页面地址：相对路径前加Constants.serverUrl，带协议的地址不变。
	 */
	public static String normalizeUrl(String url) {
		// Anything that starts with a scheme, such as "http:" or "tel:", is kept as is.
		if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			return url;
		}
		String server = Constants.serverUrl;
		if (server.length() > 0 && !server.endsWith("/") && !url.startsWith("/")) {
			return server + "/" + url;
		}
		return server + url;
	}

	/**
	 * 是否Constants.serverUrl或pageUrl所在主机（含端口）的地址：只有这些页面在带本地接口的WebView中打开。
	 */
	public static boolean isServerUrl(String url, String pageUrl) {
		Uri uri = Uri.parse(url);
		return uri.getHost() != null && (sameHost(uri, Uri.parse(Constants.serverUrl)) || sameHost(uri, Uri.parse(pageUrl)));
	}

	private static boolean sameHost(Uri uri, Uri other) {
		// Ports are compared as parsed, so an absent port (-1) differs from an explicit :80. A
		// host missing from other gives false.
		return uri.getHost().equalsIgnoreCase(other.getHost()) && uri.getPort() == other.getPort();
	}

	/**
	 * 解析查询串为多值Map，同名参数按出现顺序保留；null得到空Map。
	 */
	public static MultiValueMap<String, String> parseParams(String query) {
		MultiValueMap<String, String> params = new MultiValueMap<String, String>();
		if (query == null) {
			return params;
		}
		// Empty pieces from "&&" or a trailing "&" are skipped. For example, "a&b=1&b=2" gives
		// a→[""] and b→["1","2"]. Only the first '=' splits, so "c=x=y" gives the value "x=y".
		for (String item : query.split("&")) {
			if (item.length() == 0) {
				continue;
			}
			int eq = item.indexOf('=');
			String key = eq < 0 ? item : item.substring(0, eq);
			String value = eq < 0 ? "" : item.substring(eq + 1);
			params.add(decode(key), decode(value));
		}
		return params;
	}

	/**
	 * 把多值Map编码为提交给交易页面的查询串，同名参数的每个值各占一项。
	 */
	public static String buildQueryString(MultiValueMap<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (String key : params.keys()) {
			for (String value : params.getAll(key)) {
				appendPair(query, key, value);
			}
		}
		return query.toString();
	}

	private static void appendPair(StringBuilder query, String key, String value) {
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(encode(key)).append('=').append(encode(value == null ? "" : value));
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			// '+' becomes a space. A malformed percent escape makes URLDecoder throw
			// IllegalArgumentException out of the parse.
			return URLDecoder.decode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
