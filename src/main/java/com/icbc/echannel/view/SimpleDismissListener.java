/*
 * Dialog button handler that just dismisses its dialog; createAlertDialog uses it for the OK
 * button.
 */
package com.icbc.echannel.view;

import android.content.DialogInterface;

/**
 * 简单的Dailog确认Listener，点击按钮后直接关闭当前Dailog。
 * 
 * 
 */
final class SimpleDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, int which) {

		// 关闭对话框
		dialog.dismiss();

	}
}
