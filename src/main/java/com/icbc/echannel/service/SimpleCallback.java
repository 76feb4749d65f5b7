package com.icbc.echannel.service;

/**
 * 需要回调函数，但是不需要传递参数的回调函数
 * 
 * 
 */
public interface SimpleCallback {
	/**
	 * 接口方法
	 */
	public void onDone();
}
