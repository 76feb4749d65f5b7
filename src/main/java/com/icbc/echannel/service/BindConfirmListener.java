/*
 * Bind button of the bind-mobile dialog. It stores the checkbox state in the never-tip flag, as
 * BindCancelListener does, and then navigates the activity to the "setting_1" menu entry.
 */
package com.icbc.echannel.service;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.pojo.MenuEntity;

final class BindConfirmListener implements android.content.DialogInterface.OnClickListener {

  private final BaseActivity activity;
  private final CheckBox notTipCheckBox;

  BindConfirmListener(BaseActivity activity, CheckBox notTipCheckBox) {
    this.activity = activity;
    this.notTipCheckBox = notTipCheckBox;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (notTipCheckBox.isChecked()) {
      this.activity.getConfiguration().setBindMobileNeverTip(true);
    } else {
      this.activity.getConfiguration().setBindMobileNeverTip(false);
    }
    // Sub-menus are searched first, and the main menu map is consulted only when no sub-menu has
    // that id.
    MenuEntity menu = ICBCAllMenuService.getSubMenuById().get("setting_1");
    if (menu == null) {
      menu = ICBCAllMenuService.getMainMenuById().get("setting_1");
    }
    this.activity.navigationService.navigate(menu);
  }
}
