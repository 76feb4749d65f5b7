/*
 * Dialog button handler that only dismisses its dialog; ICBCDialog uses it for the download-failed
 * dialog.
 */
package com.icbc.echannel.view;

import android.content.DialogInterface;

/**
 * 关闭确认Listener。
 * 
 */
final class ConfirmDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
