/*
 * Every request goes through execute, which builds a new client from getHttpClient. It sends a GET
 * when params is null and a UTF-8 form POST otherwise. send maps the HTTP status, the XML parse
 * result and errorCode onto the HttpRespEntity result types. fetchBytes returns the raw body, and
 * request reduces every failure to an empty string. IOExceptions are caught; runtime exceptions
 * propagate to the caller.
 */
package com.icbc.echannel.http;

import com.icbc.echannel.R;
import com.icbc.echannel.application.ICBCApplication;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.echannel.pojo.HttpRespEntity.HttpRespResultType;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP访问：创建客户端，提交表单并解析服务器的XML响应。
 */
public final class HttpClientFactory {

	private static final String CHARSET = "UTF-8";

	/**
	 * 网络超时（毫秒）
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * 创建HTTP客户端：注册重试策略，https使用SystemTrustSocketFactory。
	 */
	public static DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// The same limit applies to connecting and to each wait for data, so one stalled read can
		// take 30 seconds before it ends in an IOException.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		client.setHttpRequestRetryHandler(new RetryHandler());
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) yields an empty key store, which only the socket factory receives;
			// trust decisions come from SystemTrustManager.
			keyStore.load(null, null);
			// This replaces the default https scheme on port 443. If anything above throws, the
			// default registration stays in place.
			client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new SystemTrustSocketFactory(keyStore), 443));
		} catch (Exception e) {
			// 保留默认的https支持
			e.printStackTrace();
		}
		return client;
	}

	/**
	 * POST表单并把XML响应解析为HttpRespEntity。
	 */
	public static HttpRespEntity send(String url, Map<?, ?> params) {
		try {
			HttpResponse response = execute(url, params);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK_NOT200, "服务器响应异常（HTTP状态码" + status + "）。");
			}
			// The body is decoded with the charset the response declares, falling back to UTF-8. A
			// null result from XmlMapper is reported as a format error.
			HashMap<?, ?> reply = XmlMapper.parseXml(EntityUtils.toString(response.getEntity(), CHARSET));
			if (reply == null) {
				return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED, "服务器响应数据格式错误。");
			}
			String errorCode = reply.get("errorCode") == null ? "" : reply.get("errorCode").toString();
			String errorMessage = reply.get("errorMessage") == null ? "" : reply.get("errorMessage").toString();
			// Any non-empty errorCode, even with HTTP 200, yields OK_ERRORCODE with the parsed
			// reply still attached.
			if (errorCode.length() > 0) {
				return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK_ERRORCODE, reply, errorCode, errorMessage);
			}
			return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK, reply, "", "");
		} catch (IOException e) {
			// ICBCApplication.getInstance() must already be set, because the message comes from
			// app resources.
			return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED, ICBCApplication.getInstance().getString(R.string.network_failed_msg));
		}
	}

	/**
	 * 请求并以字节返回响应内容（resultByte）；params为null时用GET。
	 */
	public static HttpRespEntity fetchBytes(String url, Map<String, String> params) {
		try {
			HttpResponse response = execute(url, params);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK_NOT200, "服务器响应异常（HTTP状态码" + status + "）。");
			}
			HttpRespEntity result = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK);
			result.setResultByte(EntityUtils.toByteArray(response.getEntity()));
			return result;
		} catch (IOException e) {
			return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED, ICBCApplication.getInstance().getString(R.string.network_failed_msg));
		}
	}

	/**
	 * GET请求，返回响应文本；失败或非200时返回空串。
	 */
	public static String request(String url) {
		try {
			HttpResponse response = execute(url, null);
			if (response.getStatusLine().getStatusCode() != 200) {
				return "";
			}
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 执行请求：有参数时POST表单（UTF-8），否则GET。
	 */
	private static HttpResponse execute(String url, Map<?, ?> params) throws IOException {
		HttpUriRequest request;
		if (params == null) {
			request = new HttpGet(url);
		} else {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				// Keys and values become text, and a null value becomes an empty field. For
				// example, {a=null, b=2} posts "a=&b=2" in the map's iteration order.
				form.add(new BasicNameValuePair(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : entry.getValue().toString()));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(form, CHARSET));
			request = post;
		}
		return getHttpClient().execute(request);
	}
}
