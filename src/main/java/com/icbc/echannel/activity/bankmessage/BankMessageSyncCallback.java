/*
 * Handles the response to the list screen's request: each message in the "iNotificationMsgList"
 * entry of the response data is written to the local database. The list is then rebuilt from the
 * database exactly as BankMessageReloadCallback does.
 */
package com.icbc.echannel.activity.bankmessage;

import android.widget.ListView;

import com.icbc.echannel.R;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.echannel.service.HttpResultCallback;
import com.icbc.echannel.storage.BankMessageDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BankMessageSyncCallback implements HttpResultCallback {
	final BankMessageListActivity activity;

	BankMessageSyncCallback(final BankMessageListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onResult(final HttpRespEntity httpRespEntity) {
		final Map<String, Object> opData = httpRespEntity.getOpdata();
		// 取得消息内容列表
		final List<HashMap<String, String>> updateInfoList = (ArrayList) opData
				.get("iNotificationMsgList");
		// A missing or empty list skips storing, and the screen still reloads what is already
		// saved.
		if (updateInfoList != null && updateInfoList.size() > 0) {
			// Each entry is stored with type "0" and its raw SAVEDATE; a failed insert is rolled
			// back inside the DAO, and the loop goes on with the next entry.
			for (int i = 0; i < updateInfoList.size(); i++) {
				// 取得每条消息内容对象
				final HashMap<String, String> updateInfoMap = updateInfoList
						.get(i);
				// 存入本地数据库
				this.activity.bankMessageDao.insertBankMessage(
						updateInfoMap.get("ID"),
						updateInfoMap.get("CONTENT"), "0",
						updateInfoMap.get("SAVEDATE"));
			}
		}

		// Reading back from the database, rather than using the response, shows earlier and new
		// messages together, newest first.
		this.activity.messages = BankMessageDao.loadBankMessages();
		this.activity.listView = (ListView) this.activity
				.findViewById(R.id.bankmessage_detail_listview);
		if (this.activity.messages.size() == 0) {
			this.activity.aQuery.id(R.id.bankmessage_detail_listview).gone();
			this.activity.aQuery.id(R.id.no_result_txt).visible()
					.text("暂无消息记录");
		} else {
			this.activity.aQuery.id(R.id.no_result_txt).gone();
			this.activity.aQuery.id(R.id.bankmessage_detail_listview).visible();
		}
		this.activity.listView
				.setOnItemClickListener(this.activity.itemClickListener);
		this.activity.displayCount = 0;
		this.activity.loadMore();
		this.activity.listView.setSelection(0);
	}
}
