package com.icbc.echannel.service;

import com.icbc.echannel.pojo.HttpRespEntity;

/**
 * Http响应实体回调接口
 * 
 * 
 */
public interface HttpResultCallback {
	/**
	 * 接口方法
	 * @param result 响应参数
	 */
	public void onResult(HttpRespEntity result);
}
