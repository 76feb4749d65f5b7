package com.icbc.echannel.activity.init;

import android.content.DialogInterface;
import android.widget.EditText;

import com.icbc.echannel.application.Constants;

final class CustomUrlConfirmListener implements DialogInterface.OnClickListener {

	final LoadingActivity activity;
	private final EditText urlInput;

	CustomUrlConfirmListener(LoadingActivity activity, EditText urlInput) {
		this.activity = activity;
		this.urlInput = urlInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Constants.serverUrl = urlInput.getText().toString();
		activity.getConfiguration().setMainUrl(Constants.serverUrl + "/MobileServer");
		activity.requestInit();
		dialog.dismiss();
	}

}
