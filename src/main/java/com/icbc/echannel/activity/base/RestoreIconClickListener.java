/*
 * Handles the main screen's options item by asking MainActivity to refresh its current menu;
 * returning false lets normal menu handling go on.
 */
package com.icbc.echannel.activity.base;

import android.view.MenuItem;

import com.icbc.echannel.activity.main.MainActivity;

final class RestoreIconClickListener implements MenuItem.OnMenuItemClickListener {
	final BaseActivity activity;

	RestoreIconClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		((MainActivity) activity.thisActivity).refreshCurrentMenu();
		return false;
	}

}
