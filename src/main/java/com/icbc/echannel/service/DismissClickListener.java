/*
 * Dialog button listener that only closes the dialog it belongs to, without touching the
 * ApkDownloader it was built with.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {

  final ApkDownloader owner;

  DismissClickListener(ApkDownloader apkdownloader) {
    owner = apkdownloader;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    dialoginterface.dismiss();
  }

}
