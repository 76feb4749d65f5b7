/*
 * Entry point for push-binding checks. Static helpers read the push record id, machine id and
 * bound mobile from PushUtil through the application context. checkPushBinding starts the push
 * service, then either prompts the user to bind or asks the server whether an existing binding is
 * still valid. The prompt wires BindConfirmListener and BindCancelListener to the same checkbox.
 * PushCheckCallback reuses the prompt after clearing a rejected binding.
 */
package com.icbc.echannel.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.application.ICBCApplication;
import com.icbc.push.androidpn.PushServiceManager;
import com.icbc.push.androidpn.PushUtil;

public final class PushBindHelper {

  public static String getPushMachineId() {
    return PushUtil.getMachineId(ICBCApplication.getInstance().getBaseContext());
  }

  public static void checkPushBinding(BaseActivity baseActivity) {
    Context ctx = baseActivity.getBaseContext();
    new PushServiceManager(ctx).startService();
    if(!PushUtil.isBound(baseActivity.getBaseContext())){
      // 显示绑定提示框
      showBindMobileDialog(baseActivity);
    } else {
      // 请求服务器,检查绑定是否有效
      PushCheckTask task = new PushCheckTask(baseActivity);
      // The server check runs as a PushCheckTask posted through AQUtility.postAsync, so its answer
      // arrives later in PushCheckCallback.
      AQUtility.postAsync(task);
    }

  }

  public static String getPushRecordId() {
    return PushUtil.getRecordId(ICBCApplication.getInstance().getBaseContext());
  }

  public static void showBindMobileDialog(BaseActivity activity) {
    // Both conditions are checked here, so callers may invoke this unconditionally. Nothing
    // appears once the device is bound or the user has ticked the never-tip box.
    if (!PushUtil.isBound(activity.getBaseContext()) && !activity.getConfiguration().isBindMobileNeverTip()) {
      LinearLayout bindMobileLinearLayout =
          (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
              R.layout.dialog_bindmobile, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.small_icon);
      builder.setTitle("绑定手机提示");
      builder.setView(bindMobileLinearLayout);
      AlertDialog dialog = builder.create();
      TextView msg = (TextView) bindMobileLinearLayout.findViewById(R.id.msg);
      CheckBox notTipCheckBox = (CheckBox) bindMobileLinearLayout.findViewById(R.id.not_tip_checkbox);
      msg.setText(R.string.bindmobile_not_tip2);
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, "绑定", new BindConfirmListener(activity, notTipCheckBox));
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new BindCancelListener(activity, notTipCheckBox));
      dialog.show();
    }
  }

  public static String getPushBindMobile() {
    return PushUtil.getBindMobile(ICBCApplication.getInstance().getBaseContext());
  }

}
