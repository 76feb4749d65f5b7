/*
 * Negative button of the exit dialog: it cancels the dialog and leaves MainActivity running.
 */
package com.icbc.echannel.activity.main;

import android.content.DialogInterface;

final class MainExitCancelListener implements DialogInterface.OnClickListener {
	MainExitCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// cancel dismisses the dialog and also fires any cancel listener set on it.
		dialog.cancel();
	}

	private final MainActivity activity;
}
