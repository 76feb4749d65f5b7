/*
 * Records the test server picked in the single-choice list into the loading activity for
 * ServerConfirmListener. Index 0 stands for a custom address and is stored as ""; any other index
 * stores that array entry, for example index 2 stores servers[2].
 */
package com.icbc.echannel.activity.init;

import android.content.DialogInterface;

final class ServerSelectListener implements DialogInterface.OnClickListener {
	final LoadingActivity activity;
	private final String[] servers;

	ServerSelectListener(LoadingActivity activity, String[] servers) {
		this.activity = activity;
		this.servers = servers;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.selectedServer = "";
		} else {
			activity.selectedServer = this.servers[which];
		}
	}

}
