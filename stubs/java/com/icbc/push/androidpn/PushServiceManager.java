package com.icbc.push.androidpn;

import android.content.Context;

/**
 * Stand-in for the push client's service manager. The push server is not rebuilt here, so
 * starting the service connects to nothing: it readies this device's push identity (its machine
 * id, see PushUtil) for the binding requests that carry it.
 */
public final class PushServiceManager {

	private final Context context;

	public PushServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
		PushUtil.getMachineId(context);
	}
}
