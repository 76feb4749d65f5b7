/*
 * Return-button handler for top-level and mobile-life submenus: it finishes the submenu activity.
 */
package com.icbc.echannel.activity.main;

import android.view.View;

final class SubMenuBackClick implements View.OnClickListener {
	SubMenuBackClick(SubMenuActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View view) {
		activity.thisActivity.finish();
	}

	private final SubMenuActivity activity;
}
