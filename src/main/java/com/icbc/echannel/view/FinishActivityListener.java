/*
 * Dialog button handler that dismisses its dialog, sets RESULT_OK and finishes the given activity.
 * An activity that started it for a result therefore receives RESULT_OK when the user presses OK.
 */
package com.icbc.echannel.view;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 结束当前activity回调。
 * 
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {

	/**
	 * 当前activity。
	 */
	private final Activity activity;

	/**
	 * FinishActivityListener。
	 * 
	 * @param activityParam
	 *            当前activity
	 */
	FinishActivityListener(final Activity activityParam) {
		this.activity = activityParam;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		dialog.dismiss();
		activity.setResult(android.app.Activity.RESULT_OK);
		activity.finish();
	}
}
