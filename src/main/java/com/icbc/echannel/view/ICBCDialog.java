/*
 * Static factories for the app's AlertDialogs. Each builds its dialog with AlertDialog.Builder and
 * returns it unshown, so callers must call show() themselves. The button handlers are the small
 * listener classes of this package, and ProgressDialogType selects which progress layout
 * TransactionTask builds.
 */
package com.icbc.echannel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.icbc.echannel.R;

/**
 * 对话框。
 * 
 */
public final class ICBCDialog {

	/**
	 * 创建一个点击确定后结束当前activity的对话框。
	 * 
	 * @param contextParam
	 *            当前activity
	 * @param messageParam
	 *            提示信息
	 * @return 当前对话框
	 */
	public static AlertDialog createFinishDialog(
			final android.app.Activity contextParam, String messageParam) {
		// The argument must be an Activity because FinishActivityListener finishes it when OK is
		// pressed.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextParam);
		alertBuilder.setIcon(R.drawable.small_icon);
		alertBuilder.setTitle("提示");
		alertBuilder.setMessage(messageParam);
		alertBuilder.setPositiveButton("确定",
				new FinishActivityListener(contextParam));
		return alertBuilder.create();
	}

	/**
	 * 创建程序下载失败对话框。
	 * 
	 * @param contextParam
	 *            当前程序Context
	 * @return 当前对话框
	 */
	public static AlertDialog createDownloadFailedDialog(Context contextParam) {
		// Unlike the other factories, this one sets no icon and uses a fixed message.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextParam);
		alertBuilder.setTitle("程序下载");
		alertBuilder.setMessage("网络错误，程序下载失败。");
		alertBuilder.setPositiveButton("确定", new ConfirmDismissListener());
		return alertBuilder.create();
	}

	/**
	 * 创建一个提示对话框。
	 * 
	 * @param contextParam
	 *            当前程序Context
	 * @param messageParam
	 *            提示信息
	 * @return 当前对话框
	 */
	public static AlertDialog createAlertDialog(Context contextParam,
			String messageParam) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextParam);
		alertBuilder.setIcon(R.drawable.small_icon);
		alertBuilder.setTitle("提示");
		alertBuilder.setMessage(messageParam);
		// TransactionTask builds this dialog for both failed and non-200 replies.
		alertBuilder.setPositiveButton("确定", new SimpleDismissListener());
		return alertBuilder.create();
	}

	/**
	 * 创建跳转到手机银行的对话框。
	 * 
	 * @param contextParam
	 *            当前程序Context
	 * @param messageParam
	 *            提示信息
	 * @return 当前对话框
	 */
	public static AlertDialog createGoToMobileBankDialog(Context contextParam,
			String messageParam) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextParam);
		alertBuilder.setIcon(R.drawable.small_icon);
		alertBuilder.setTitle("提示");
		alertBuilder.setMessage(messageParam);
		// The positive button starts the APK download through DownloadClickListener; the negative
		// button only dismisses the dialog.
		alertBuilder.setPositiveButton("跳转到手机银行",new DownloadClickListener(
						contextParam));
		alertBuilder.setNegativeButton("取消", new CancelDismissListener());
		return alertBuilder.create();
	}

	/**
	 * 创建一个无按钮的提示对话框。
	 * 
	 * @param contextParam
	 *            当前程序Context
	 * @param messageParam
	 *            提示信息
	 * @return 当前对话框
	 */
	public static AlertDialog createMessageDialog(Context contextParam,
			String messageParam) {
		// Has no buttons, so it closes only when the caller dismisses it or the user cancels it,
		// which AlertDialog.Builder allows by default.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextParam);
		alertBuilder.setIcon(R.drawable.small_icon);
		alertBuilder.setTitle("提示");
		alertBuilder.setMessage(messageParam);
		return alertBuilder.create();
	}

	/**
	 * 进度条类型。
	 * 
	 */
	public enum ProgressDialogType {
		/**
		 * Normal
		 */
		Normal,
		/**
		 * NoBackground
		 */
		NoBackground,
		/**
		 * ICBC3DLogo
		 */
		ICBC3DLogo
	}
}
