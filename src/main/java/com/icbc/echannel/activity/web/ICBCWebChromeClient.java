/*
 * Handles the web view's browser-side callbacks with native dialogs. JavaScript alert and confirm
 * become non-cancelable AlertDialogs tied to their JsResult, geolocation requests are put to the
 * user each time, and database quota overruns are granted. Page progress drives the activity's
 * progress bar. On completion, message 96 goes to the supplied Handler, which the portal activity
 * maps to hiding its loading indicator.
 */
package com.icbc.echannel.activity.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.icbc.echannel.R;

public class ICBCWebChromeClient extends WebChromeClient {

	private Activity context;

	private Handler handler;
	
	public ICBCWebChromeClient(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota,
				quotaUpdater);
		// Grants twice the estimated size: an estimate of 5 MB yields a 10 MB quota.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	// 网页请求地理定位时询问用户，本次有效，不记住
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		AlertDialog.Builder b = new AlertDialog.Builder(this.context);
		b.setTitle("示例金融");
		b.setMessage(origin + " 请求获取您的位置信息");
		b.setIcon(R.drawable.small_icon);
		b.setPositiveButton("允许", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.invoke(origin, true, false);
			}
		});
		b.setNeutralButton("拒绝", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.invoke(origin, false, false);
			}
		});
		// Non-cancelable, so the callback is always answered through one of the two buttons.
		b.setCancelable(false);
		b.show();
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		 builder.setTitle("示例金融").setIcon(R.drawable.small_icon).setMessage(message)
		                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                                result.confirm();
		                            }
		                        })
								.setCancelable(false)
		                        .create()
		                        .show();
		// Returning true tells WebView the alert is handled here, and the page waits until
		// result.confirm() runs from the OK button.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(this.context);
		b.setTitle("示例金融");
		b.setMessage(message);
		b.setIcon(R.drawable.small_icon);
		b.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		});
		b.setNeutralButton("取消", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});
		// Resolves the JsResult as cancelled if the dialog is cancelled any other way, so the page
		// is never left waiting.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		});
		b.setCancelable(false);
		b.create();
		b.show();
		return true;
	}


	/**
	 * 显示网页的百分比
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Activity.setProgress takes 0 to 10000, so the 0 to 100 value is scaled by 100: 45
		// becomes 4500.
		context.setProgress(newProgress * 100);
		if (newProgress == 100) {
			// Failures while sending, such as a null handler, are swallowed so that progress
			// updates never break page loading.
			try {
				Message msg = Message.obtain();
				msg.what = 96;
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}
}
