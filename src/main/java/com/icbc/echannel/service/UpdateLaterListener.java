/*
 * "Later" button of the update prompt. It closes the dialog and sends an empty message with what
 * 2000 to the handler given to AppUpdateChecker.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;

final class UpdateLaterListener implements android.content.DialogInterface.OnClickListener {

  final AppUpdateChecker owner;

  UpdateLaterListener(AppUpdateChecker appUpdateChecker) {
    super();
    owner = appUpdateChecker;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    owner.handler.sendEmptyMessage(2000);
  }

}
