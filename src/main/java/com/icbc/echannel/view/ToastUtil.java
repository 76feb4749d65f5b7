/*
 * Shows a long toast. Any exception, such as calling from a thread without a Looper, is printed
 * and swallowed.
 */
package com.icbc.echannel.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast弹框。
 * 
 */
public final class ToastUtil {

	/**
	 * 弹出toast并显示提示信息。
	 * 
	 * @param context
	 *            context
	 * @param message
	 *            提示内容
	 */
	public static void showToast(Context context, String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
}
