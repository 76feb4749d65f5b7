package com.icbc.echannel.service;

import android.os.Handler;
import android.os.Message;

final class BindResultHandler extends Handler {

  final ApkDownloader owner;

  BindResultHandler(ApkDownloader downloader) {
    owner = downloader;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (msg.arg1 == 0) {
      ApkDownloader.access$1100(owner);
    } else if (msg.arg1 == 1) {
      ApkDownloader.access$1200(owner);
    }
  }
}
