/*
 * Start-up screen. It shows the version, with an internal-test prefix in test mode, and posts
 * message 0 to its LoadingHandler, which parses the launch URI, offers a server choice in test
 * mode and calls requestInit. requestInit sends an Init transaction whose result goes to
 * ConfigLoadCallback. The package-private fields are state shared with the handler and the dialog
 * listeners.
 */
package com.icbc.echannel.activity.init;

import android.os.Bundle;
import android.os.Handler;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.application.Constants;
import com.icbc.echannel.application.Constants.ModeType;
import com.icbc.echannel.http.DeviceUtil;
import com.icbc.echannel.pojo.HttpReqEntity;
import com.icbc.echannel.service.TransactionService.TransactionType;
import com.icbc.echannel.view.ICBCDialog.ProgressDialogType;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends BaseActivity {

	/**
	 * Created in the constructor, which runs on the main thread, so its messages are handled
	 * there.
	 */
	Handler handler;

	/**
	 * "" stands for the custom-address option; otherwise holds the test server chosen in the
	 * dialog.
	 */
	String selectedServer;
	/**
	 * "" means a normal launch; message 0 sets it from the launch URI.
	 */
	String startType;
	String schemeSpecificPart;

	public LoadingActivity() {
		super();
		startType = "";
		selectedServer = "";
		handler = new LoadingHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		if (Constants.mode == ModeType.Test) {
			aQuery.id(R.id.version_txt).text("仅供内部测试使用：" + DeviceUtil.getVersion());
		} else {
			aQuery.id(R.id.version_txt).text(DeviceUtil.getVersion());
		}
		// Deferred through the handler, so URI handling runs after onCreate has returned.
		handler.sendEmptyMessage(0);
	}

	final void requestInit() {

		// Load fixed configurations
		HashMap<String, String> params = new HashMap<String, String>();

		// The parameter map is empty because the Init transaction takes no request fields from
		// this screen.
		HttpReqEntity httpReqEntity = new HttpReqEntity();
		httpReqEntity.setReqParams(params);
		httpReqEntity.setTransactionType(TransactionType.Init);
		httpReqEntity.setProgressDialogType(ProgressDialogType.NoBackground);

		doAsync(httpReqEntity, new ConfigLoadCallback(this));
	}

}
