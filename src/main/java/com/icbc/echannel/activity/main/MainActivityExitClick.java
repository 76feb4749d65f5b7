/*
 * Sends taps on the home screen's exit button to MainActivity.backKeyPress, which opens the exit
 * confirmation dialog.
 */
package com.icbc.echannel.activity.main;

import android.view.View;

final class MainActivityExitClick implements View.OnClickListener {
	MainActivityExitClick(MainActivity activity) {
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

	private final MainActivity activity;
}
