/*
 * Shows the software-update prompt with the server's version name. The "update" button goes to
 * UpdateConfirmListener, which downloads the package. The optional "later" button goes to
 * UpdateLaterListener, which signals the handler. Both listeners read activity and handler
 * directly from this object.
 */
package com.icbc.echannel.service;

import android.app.AlertDialog;
import android.os.Handler;

import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.http.DeviceUtil;

public final class AppUpdateChecker {

  BaseActivity activity;
  Handler handler;

  public static boolean updateAvailable = false;

  public AppUpdateChecker(BaseActivity baseActivity, Handler handler) {
    this.activity = baseActivity;
    this.handler = handler;
  }

  public final void showUpdateDialog() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("发现新客户端版本： ").append(ServerConfig.getInstance().getServerVersionName());
    buffer.append("\n建议您更新到最新版本，体验更优质的服务，谢谢。");
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("软件更新");
    builder.setMessage(buffer.toString());

    builder.setPositiveButton("更新", new UpdateConfirmListener(this));
    // The "later" button appears only when the force-update flag is "0" and the server version
    // code is at most one above the installed one. For example, 11 against 10 shows it, but 12
    // against 10 leaves only "update". A non-numeric server code throws NumberFormatException.
    boolean force = false;
    if ("0".equals(activity.getConfiguration().getForceUpdate())) {
      force = Integer.parseInt(ServerConfig.getInstance().getServerVersionCode()) - DeviceUtil.getVersionCode() > 1;
      if (!force) {
        builder.setNegativeButton("暂不更新", new UpdateLaterListener(this));
      }
    }
    builder.create().show();
  }
}
