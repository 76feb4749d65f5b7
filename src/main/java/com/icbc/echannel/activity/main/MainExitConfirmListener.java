/*
 * Positive button of the exit dialog: it finishes MainActivity.
 */
package com.icbc.echannel.activity.main;

import android.content.DialogInterface;

final class MainExitConfirmListener implements DialogInterface.OnClickListener {
	MainExitConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the home activity is finished by this call; other activities in the task are not
		// closed here.
		activity.finish();
	}

	private final MainActivity activity;
}
