/*
 * Dialog button listener that starts the download by calling startDownload on the ApkDownloader it
 * was created with.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;

final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

  final ApkDownloader owner;

  ConfirmClickListener(ApkDownloader apkdownloader) {
    owner = apkdownloader;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    owner.startDownload();
  }

}
