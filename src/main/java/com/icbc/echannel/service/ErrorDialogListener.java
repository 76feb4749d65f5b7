/*
 * Button handler for the failed-request alert built in TransactionTask. It dismisses the alert and
 * then fires the task's completion callback, so completion waits until the user acknowledges the
 * failure.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;

import com.icbc.echannel.pojo.HttpRespEntity;

/**
 * 
 * 请求失败对话框的按钮点击事件。
 * 
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {

	/**
	 * HTTP请求回传实体。
	 */
	private final HttpRespEntity response;
	
	final TransactionTask owner;

	/**
	 * 默认构造器。
	 * 
	 * @param owner
	 *            所属交易任务
	 * @param responseParam
	 *            HTTP请求回传实体
	 */
	ErrorDialogListener(TransactionTask owner, final HttpRespEntity responseParam) {
		this.owner=owner;
		this.response = responseParam;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		// 关闭当前对话框
		dialog.dismiss();
		// 触发完成事件
		owner.notifyCompletion();
	}
}
