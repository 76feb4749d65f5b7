/*
 * Runs when the init request completes. It marks the server configuration as initialised, then
 * shows the update dialog when AppUpdateChecker reports an update. Otherwise it continues
 * start-up: a normal launch opens MainActivity with a fade and closes the loading screen, and a
 * launch that brought a startType posts message 2 to LoadingHandler.
 */
package com.icbc.echannel.activity.init;

import android.content.Intent;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.echannel.service.AppUpdateChecker;
import com.icbc.echannel.service.HttpResultCallback;

final class ConfigLoadCallback implements HttpResultCallback {
	final LoadingActivity activity;

	ConfigLoadCallback(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(HttpRespEntity httpRespEntity) {

		// 更新配置状态
		activity.getConfiguration().markInited();

		if (AppUpdateChecker.updateAvailable) {
			new AppUpdateChecker(activity, activity.handler).showUpdateDialog();
		} else {
			if ("".equals(activity.startType)) {

				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				activity.finish();

			} else {
				activity.handler.sendEmptyMessage(2);
			}
		}
	}

}
