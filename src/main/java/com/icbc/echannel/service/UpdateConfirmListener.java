/*
 * "Update" button of the update prompt. It closes the prompt and starts a DownloadTask that saves
 * the package from the configured update URL to the external storage root.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;

import com.icbc.echannel.application.ServerConfig;

final class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {

  final AppUpdateChecker owner;

  UpdateConfirmListener(AppUpdateChecker appUpdateChecker) {
    owner = appUpdateChecker;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    Handler resultHandler = new UpdateResultHandler(owner);
    DownloadTask downloadtask = new DownloadTask(owner.activity, "软件下载", "程序下载中，请稍候...");
    // This file name must match the one UpdateResultHandler opens for installation.
    downloadtask.execute(ServerConfig.getInstance().getUpdateApkUrl(),
        Environment.getExternalStorageDirectory(), "ICBCAndroidEChannel_install.apk", resultHandler);
  }

}
