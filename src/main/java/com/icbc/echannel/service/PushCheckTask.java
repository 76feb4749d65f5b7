/*
 * Runnable that asks the server, through the client_HandleUserInfoOp operation, whether this
 * device's push binding is still valid. It sends the stored record id, machine id and bound mobile
 * taken from PushBindHelper. The reply goes to PushCheckCallback and completion to
 * CompletionCallbackImpl. No progress dialog is shown, so the check stays silent unless the
 * binding is rejected.
 */
package com.icbc.echannel.service;

import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.pojo.HttpReqEntity;

import java.util.HashMap;

final class PushCheckTask implements Runnable {

  private final BaseActivity activity;

  PushCheckTask(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("tranFlag", "4");
    params.put("inClientType", "2");
    params.put("inRecordId", PushBindHelper.getPushRecordId());
    params.put("inMachineId", PushBindHelper.getPushMachineId());
    params.put("inBindMobile", PushBindHelper.getPushBindMobile());
    params.put("token", "checkpush");
    params.put("netType", "59");
    HttpReqEntity requestEntity = new HttpReqEntity();
    requestEntity.setReqParams(params);
    requestEntity.setTransactionType(TransactionService.TransactionType.EstablishSessionWithOutUpdateWithOutError);
    requestEntity.setOpName("client_HandleUserInfoOp");
    requestEntity.setShowProgressDialogFlag(false);

    TransactionTask transactionTask =
        new TransactionTask(activity.getBaseContext(), requestEntity, null, new PushCheckCallback(
            this, activity), new CompletionCallbackImpl(this));
    transactionTask.execute((Void[]) null);
  }
}
