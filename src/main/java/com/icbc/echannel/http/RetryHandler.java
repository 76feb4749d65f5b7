/*
 * Decides HttpClient retries after an I/O error, checked in order: three executions stop all
 * retries, a dropped response is retried, an SSL handshake failure never is, and anything else is
 * retried only when the request carries no entity.
 */
package com.icbc.echannel.http;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler
{
  public final boolean retryRequest(IOException exception, int executionCount, HttpContext httpContext)
  {
    if (executionCount >= 3)
    {// 如果超过最大重试次数，那么就不要继续了
      return false;
    }
    if (exception instanceof NoHttpResponseException)
    {// 如果服务器丢掉了连接，那么就重试
      return true;
    }
    if (exception instanceof SSLHandshakeException)
    {// 不要重试SSL握手异常
      return false;
    }
    // http.request is the context key under which HttpClient stores the request being executed.
    HttpRequest request = (HttpRequest) httpContext.getAttribute("http.request");
    boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
    // 如果请求被认为是幂等的，那么就重试
    if (idempotent)
    {
      return true;
    }
    return false;
  }
}
