/*
 * Leaves the message list for the main screen: it starts MainActivity from the list activity and
 * then finishes thisActivity. The list screen's return button and its backKeyPress both end up
 * here.
 */
package com.icbc.echannel.activity.bankmessage;

import android.content.Intent;
import android.view.View;

import com.icbc.echannel.activity.main.MainActivity;

final class BankMessageHomeClickListener implements View.OnClickListener {
	final BankMessageListActivity activity;

	BankMessageHomeClickListener(final BankMessageListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		this.activity.startActivity(new Intent(this.activity.thisActivity, MainActivity.class));
		this.activity.thisActivity.finish();
	}

}
