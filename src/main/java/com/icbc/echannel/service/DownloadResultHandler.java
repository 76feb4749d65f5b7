/*
 * Runs on the looper of the thread that created it. arg1 0 opens the installer, 1 shows the
 * failure dialog, and any other value does nothing.
 */
package com.icbc.echannel.service;

import android.os.Handler;
import android.os.Message;

final class DownloadResultHandler extends Handler {

  final ApkDownloader owner;

  DownloadResultHandler(ApkDownloader downloader) {
    owner = downloader;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (msg.arg1 == 0) {
      ApkDownloader.openInstaller(owner);
    } else if (msg.arg1 == 1) {
      ApkDownloader.showDownloadFailed(owner);
    }
  }
}
