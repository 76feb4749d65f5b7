/*
 * Handles the server's answer to the PushCheckTask request and clears the locally stored binding
 * when the server rejects it.
 */
package com.icbc.echannel.service;

import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.push.androidpn.PushUtil;

import java.util.HashMap;

final class PushCheckCallback implements HttpResultCallback {

  final PushCheckTask owner;
  private final BaseActivity activity;

  PushCheckCallback(PushCheckTask pushchecktask, BaseActivity activity) {
    owner = pushchecktask;
    this.activity = activity;
  }

  @Override
  public final void onResult(HttpRespEntity resp) {
    // 否触发提示绑定框，为服务端校验的结果，若不通过，则需要重新绑定
    try {
       // If opdata is missing or the flag is not a String, the exception is swallowed and nothing
       // changes.
       String isBindFlag = (String) resp.getOpdata().get("isBindFlag");

      // For "0" or "2", push is switched off, the mobile and record id are emptied, and the bind
      // prompt is offered, still subject to the never-tip flag. Any other value keeps the binding.
      if ("0".equals(isBindFlag) || "2".equals(isBindFlag)) {
        // 重置绑定状态
        HashMap<String, String> bindInfoMap = new HashMap<String, String>();
        bindInfoMap.put("pushSwitch", "0");
        bindInfoMap.put("pushBindMobile", "");
        bindInfoMap.put("pushRecordId", "");
        PushUtil.saveSettings(bindInfoMap, activity.getBaseContext());
        // 显示绑定提示框
        PushBindHelper.showBindMobileDialog(activity);
      }
    } catch (Exception e) {
    }
  }

}
