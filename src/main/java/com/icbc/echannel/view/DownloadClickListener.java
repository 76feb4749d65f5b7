/*
 * Positive-button handler of the go-to-mobile-bank dialog. It looks up the main menu entry keyed
 * mobilebank and downloads that entry's APK to temp.apk.
 */
package com.icbc.echannel.view;

import android.content.Context;
import android.content.DialogInterface;

import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ApkDownloader;
import com.icbc.echannel.service.ICBCAllMenuService;

/**
 * 
 * 下载手机银行程序回调。
 * 
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {

	/**
	 * 当前上下文。
	 */
	private final Context context;

	/**
	 * 默认构造器。
	 * 
	 * @param loadContext
	 *            当前上下文。
	 */
	DownloadClickListener(final Context loadContext) {
		this.context = loadContext;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		// Requires a mobilebank entry in the main menu map; a missing key yields null and the
		// following calls throw.
		MenuEntity entity = ICBCAllMenuService
				.getMainMenuById().get("mobilebank");
		// 下载手机银行程序
		ApkDownloader downloader = new ApkDownloader(context,
				entity.getName(), entity.getAppIdentifier(),
				entity.getApkURL(), "temp.apk");
		// 下载apk
		downloader.startDownload();

	}
}
