/*
 * Handles the positive button of the dialog shown when no mobile number is bound; pressing it
 * calls finish() on the list activity's thisActivity, closing the message list.
 */
package com.icbc.echannel.activity.bankmessage;

import android.content.DialogInterface;

final class BankMessageDialogClickListener implements DialogInterface.OnClickListener {
	final BankMessageListActivity activity;

	BankMessageDialogClickListener(final BankMessageListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int which) {
		this.activity.thisActivity.finish();
	}
}
