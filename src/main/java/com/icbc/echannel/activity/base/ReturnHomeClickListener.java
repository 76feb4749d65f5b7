/*
 * Handles the "back to main menu" options item on non-main screens by starting MainActivity from
 * the owning activity with a fade transition, without finishing the owner.
 */
package com.icbc.echannel.activity.base;

import android.content.Intent;
import android.view.MenuItem;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.main.MainActivity;

final class ReturnHomeClickListener implements MenuItem.OnMenuItemClickListener {
	final BaseActivity activity;

	ReturnHomeClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {

		Intent intent = new Intent(activity.thisActivity, MainActivity.class);
		activity.thisActivity.startActivity(intent);
		// The transition override applies to the startActivity call just made, so it must come
		// after it.
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		return false;
	}

}
