/*
 * Builds a tag===message string and discards it, so nothing is output.
 */
package com.icbc.echannel.http;

/**  
 * 日志类
 */  
public final class LogUtil
{
  public static void log(String tag, String msg)
  {
    // 只拼接日志内容，不输出
    new StringBuilder(String.valueOf(tag)).append("===").append(msg).toString();
  }
}
