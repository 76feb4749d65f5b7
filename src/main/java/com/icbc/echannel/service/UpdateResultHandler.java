/*
 * Receives DownloadTask's outcome on the thread that created it. arg1 0 opens the saved package
 * through an ACTION_VIEW intent typed as an Android package archive. arg1 1 shows a
 * download-failure alert.
 */
package com.icbc.echannel.service;

import android.content.Intent;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class UpdateResultHandler extends Handler {

  final AppUpdateChecker owner;

  UpdateResultHandler(AppUpdateChecker checker) {
    owner = checker;
  }

  @Override
  public final void handleMessage(Message message) {
    super.handleMessage(message);
    // Other arg1 values are ignored.
    if (message.arg1 == 0) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
          "ICBCAndroidEChannel_install.apk")), "application/vnd.android.package-archive");
      owner.activity.startActivity(intent);
    } else if (message.arg1 == 1) {
      AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
      builder.setTitle("软件更新");
      builder.setMessage("网络错误，客户端版本下载失败。");
      builder.setPositiveButton("确定", new NoopClickListener(owner));
      builder.create().show();
    }
  }

}
