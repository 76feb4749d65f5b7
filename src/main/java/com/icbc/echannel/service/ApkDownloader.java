/*
 * The entry point is start: an installed package is launched directly, otherwise a confirmation
 * dialog is shown whose listeners receive this object. startDownload either opens the address in a
 * browser or runs DownloadTask into external storage. DownloadResultHandler then calls
 * openInstaller or showDownloadFailed with the same object, which read its context and fileName.
 */
package com.icbc.echannel.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.icbc.echannel.R;
import com.icbc.echannel.http.RequestParams;
import com.icbc.echannel.view.ICBCDialog;

import java.io.File;

/**
 * 第三方应用：已安装则启动，未安装则提示下载并安装（或用浏览器打开下载地址）。
 */
public final class ApkDownloader {

	private final Context context;
	private final String appName;
	private final String packageName;

	/**
	 * apk地址；相对路径取自服务器地址。
	 */
	private final String apkUrl;

	/**
	 * 保存在外部存储根目录下的文件名。
	 */
	private final String fileName;

	/**
	 * 为true时用浏览器打开apkUrl，不下载。
	 */
	private final boolean openInBrowser;

	/**
	 * 下载apkUrl到外部存储的fileName并安装。
	 */
	public ApkDownloader(Context context, String appName, String packageName, String apkUrl, String fileName) {
		this.context = context;
		this.appName = appName;
		this.packageName = packageName;
		this.apkUrl = apkUrl;
		this.fileName = fileName;
		this.openInBrowser = false;
	}

	/**
	 * 远程下载地址（MenuEntity.downloadURL）：为URL时用浏览器打开，否则作为apk路径下载到temp.apk并安装。
	 */
	public ApkDownloader(Context context, String appName, String appIdentifier, String downloadURL) {
		this.context = context;
		this.appName = appName;
		this.packageName = appIdentifier;
		this.apkUrl = downloadURL;
		this.fileName = "temp.apk";
		this.openInBrowser = downloadURL.matches("^(?i)https?://.*");
	}

	/**
	 * 应用是否已安装。
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which is the only
			// not-installed signal used here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 已安装则启动应用，否则询问是否下载。
	 */
	public void start() {
		if (isInstalled(context, packageName)) {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.small_icon);
		builder.setTitle("提示");
		builder.setMessage("您尚未安装" + appName + "，是否立即下载安装？");
		builder.setPositiveButton("确定", new ConfirmClickListener(this));
		builder.setNegativeButton("取消", new DismissClickListener(this));
		builder.create().show();
	}

	/**
	 * 直接下载（或用浏览器打开下载地址）。
	 */
	public void startDownload() {
		if (openInBrowser) {
			// No file is written in the browser case, so DownloadResultHandler is never created.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
			return;
		}
		DownloadTask task = new DownloadTask(context, "程序下载", appName + "下载中，请稍候...");
		// The result handler is created here, so it binds to the calling thread's looper, and that
		// thread must have one.
		task.execute(RequestParams.normalizeUrl(apkUrl), Environment.getExternalStorageDirectory(), fileName,
				new DownloadResultHandler(this));
	}

	/**
	 * 下载完成，打开安装程序（DownloadResultHandler）。
	 */
	static void openInstaller(ApkDownloader downloader) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This must name the same directory and fileName that startDownload wrote to, or the
		// installer opens a missing file.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), downloader.fileName)),
				"application/vnd.android.package-archive");
		downloader.context.startActivity(intent);
	}

	/**
	 * 下载失败提示（DownloadResultHandler）。
	 */
	static void showDownloadFailed(ApkDownloader downloader) {
		ICBCDialog.createDownloadFailedDialog(downloader.context).show();
	}
}
