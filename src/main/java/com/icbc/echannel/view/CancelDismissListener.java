/*
 * Dialog button handler that only dismisses its dialog; ICBCDialog uses it for the cancel button.
 */
package com.icbc.echannel.view;

import android.content.DialogInterface;

/**
 * 取消Listener。
 * 
 */
final class CancelDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
