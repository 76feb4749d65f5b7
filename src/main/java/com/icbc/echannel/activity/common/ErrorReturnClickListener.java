/*
 * Sends a click on the error screen's return button into ErrorActivity.backKeyPress, so it acts
 * exactly like the back key.
 */
package com.icbc.echannel.activity.common;

import android.view.View;

final class ErrorReturnClickListener implements View.OnClickListener {
	final ErrorActivity errorActivity;

	ErrorReturnClickListener(ErrorActivity activity) {
		super();
		errorActivity = activity;
	}

	@Override
	public final void onClick(View v) {
		errorActivity.backKeyPress();
	}

}
