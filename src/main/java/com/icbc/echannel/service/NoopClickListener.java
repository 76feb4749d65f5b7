/*
 * Button listener for the download-failure alert that does nothing on click, leaving the dialog's
 * own button handling to close it.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {

  final AppUpdateChecker owner;

  NoopClickListener(AppUpdateChecker checker) {
    owner = checker;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // nothing to do, the dialog closes itself
  }

}
