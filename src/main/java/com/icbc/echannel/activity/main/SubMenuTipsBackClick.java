/*
 * Sends the tips screen's return button to SubMenuTipsActivity.backKeyPress, which sets RESULT_OK
 * and finishes that screen.
 */
package com.icbc.echannel.activity.main;

import android.view.View;

final class SubMenuTipsBackClick implements View.OnClickListener {
	SubMenuTipsBackClick(SubMenuTipsActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View view) {
		activity.backKeyPress();
	}

	private final SubMenuTipsActivity activity;
}
