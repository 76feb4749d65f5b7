/*
 * Drives start-up as a small message state machine on LoadingActivity. Message 0 reads the launch
 * URI and goes to 2 if it names a startType, otherwise to 1. Message 1 shows the test server
 * picker in test mode, or otherwise requests init directly. Message 2 handles a push-notification
 * launch, sending back to 1 until the configuration is initialised, and rejects other start types
 * with an alert. Message 2000 repeats the post-init decision of ConfigLoadCallback.
 */
package com.icbc.echannel.activity.init;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.application.Constants;
import com.icbc.echannel.application.Constants.ModeType;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.http.RequestParams;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.view.ICBCDialog;

import java.util.Map;

final class LoadingHandler extends Handler {
	final LoadingActivity activity;

	LoadingHandler(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// 处理scheme启动参数
			try {
				// With no launch URI, getData is null and the exception path falls back to message
				// 1.
				// The encoded part: parseQueryString decodes the query string once.
				Uri uri = activity.getIntent().getData();
				activity.schemeSpecificPart = uri.getEncodedSchemeSpecificPart();
				if (activity.schemeSpecificPart.startsWith("//")) {
					activity.schemeSpecificPart = activity.schemeSpecificPart.substring(2);
				}
				Map<String, String> params = RequestParams.parseQueryString(activity.schemeSpecificPart);
				String startType = params.get("startType");
				// Any given startType other than "" goes straight to message 2, which can run before
				// the configuration is loaded.
				if (startType != null && !"".equals(startType)) {
					activity.startType = startType;
					activity.handler.sendEmptyMessage(2);
				} else {
					activity.handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				// Any failure while parsing, including a missing URI, is treated as a normal
				// launch.
				activity.handler.sendEmptyMessage(1);
			}
			break;

		case 1:
			// 根据程序服务器模式弹出列表 或者执行init
			if (Constants.mode == ModeType.Test) {
				// Index 0 is preselected, and ServerSelectListener maps index 0 to the
				// custom-address entry, so confirming without choosing opens the URL input dialog.
				final String[] testServers = activity.getResources().getStringArray(R.array.TestServerIP);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(R.drawable.small_icon);
				builder.setTitle("测试环境地址");
				builder.setSingleChoiceItems(testServers, 0, new ServerSelectListener(activity, testServers));
				builder.setPositiveButton("确定", new ServerConfirmListener(activity));
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				activity.requestInit();
			}

			break;

		case 2:
			if ("PUSHNOTIFICATIONRECEIVE".equals(activity.startType)) {
				// 推送消息
				MenuEntity entity = ICBCAllMenuService.getMainMenuById().get("bankmessage");
				entity = (MenuEntity) entity.clone();

				// Before init this goes to message 1; ConfigLoadCallback later marks the
				// configuration initialised and posts 2 again, so this branch is re-entered once
				// init is done.
				if (!ServerConfig.getInstance().isInited()) {
					// make sure loading has finished first.
					activity.handler.sendEmptyMessage(1);
				} else {
					// 设置窗口透明并保持屏幕常亮
					Window window = activity.getWindow();
					WindowManager.LayoutParams layoutParams = window.getAttributes();
					// Assigning flags replaces any existing window flags with keep-screen-on
					// alone, and alpha 0 hides the loading window while navigation opens the
					// target screen.
					layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					layoutParams.alpha = 0f;
					window.setAttributes(layoutParams);

					// 导航至相应菜单
					entity.setOtherParam(activity.schemeSpecificPart);
					// The whole parsed query string, including startType and the notification
					// fields, is handed to the target entry as its extra parameter before opening
					// it with its parents.
					activity.thisActivity.navigationService.openWithParents(entity);
				}
			} else {
				// Any startType other than the push one ends here with an "unsupported in this
				// client version" alert, and the loading screen stays open.
				ICBCDialog.createAlertDialog(activity, "您的客户端版本暂不支持此功能。").show();
			}

			break;

		case 2000:
			// Same decision as ConfigLoadCallback makes after init: a plain launch goes to
			// MainActivity and a URI launch goes to message 2.
			if ("".equals(activity.startType)) {

				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				activity.finish();

			} else {
				activity.handler.sendEmptyMessage(2);
			}
			break;

		}
	}

}
