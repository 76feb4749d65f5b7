package com.icbc.echannel.activity.init;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.icbc.echannel.R;
import com.icbc.echannel.application.Constants;

final class ServerConfirmListener implements DialogInterface.OnClickListener {
	final LoadingActivity activity;

	ServerConfirmListener(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if ("".equals(activity.selectedServer)) {
			AlertDialog.Builder customDialog = new AlertDialog.Builder(activity);
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root because setView on the dialog supplies the parent.
			LinearLayout urlForm = (LinearLayout) layoutInflater.inflate(R.layout.dialog_edittext, null);
			EditText urlEditText = (EditText) urlForm.findViewById(R.id.edittext);
			urlEditText.setText("http://");
			customDialog.setIcon(R.drawable.small_icon);
			customDialog.setView(urlForm);
			customDialog.setTitle("测试环境地址");
			customDialog.setPositiveButton("确定", new CustomUrlConfirmListener(activity, urlEditText));
			AlertDialog popup = customDialog.create();
			popup.show();
		} else {
			Constants.serverUrl = activity.selectedServer;
			activity.getConfiguration().setMainUrl(Constants.serverUrl + "/MobileServer");
			activity.requestInit();
		}

		// Runs after the custom dialog is shown, so the picker closes while the URL dialog stays
		// up.
		dialog.dismiss();
	}

}
