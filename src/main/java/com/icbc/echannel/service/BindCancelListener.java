/*
 * Cancel button of the bind-mobile dialog. It copies the "don't remind" checkbox into the
 * configuration's never-tip flag and closes the dialog. A checked box stops
 * PushBindHelper.showBindMobileDialog from prompting again, while an unchecked one clears an
 * earlier opt-out.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.icbc.echannel.activity.base.BaseActivity;

final class BindCancelListener implements DialogInterface.OnClickListener {

  private final BaseActivity activity;
  private final CheckBox notTipCheckBox;

  BindCancelListener(BaseActivity activity, CheckBox notTipCheckBox) {
    this.activity = activity;
    this.notTipCheckBox = notTipCheckBox;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (notTipCheckBox.isChecked()) {
      activity.getConfiguration().setBindMobileNeverTip(true);
    } else {
      activity.getConfiguration().setBindMobileNeverTip(false);
    }
    dialog.dismiss();
  }

}
