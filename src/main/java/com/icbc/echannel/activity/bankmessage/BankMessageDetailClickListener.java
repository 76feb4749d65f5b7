/*
 * Routes a click on the detail screen's return button to backKeyPress, so the button and the back
 * key end the screen the same way.
 */
package com.icbc.echannel.activity.bankmessage;

import android.view.View;

final class BankMessageDetailClickListener implements View.OnClickListener {
	final BankMessageDetailActivity activity;

	BankMessageDetailClickListener(final BankMessageDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		this.activity.backKeyPress();
	}
}
