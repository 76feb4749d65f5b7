/*
 * Rebuilds the message list from the local database alone. It reloads messages, looks up the
 * ListView, shows either the list or an empty-state text, attaches the item listener, and restarts
 * paging from zero before jumping to the top. Its steps match the second half of
 * BankMessageSyncCallback.onResult.
 */
package com.icbc.echannel.activity.bankmessage;

import android.widget.ListView;

import com.icbc.echannel.R;
import com.icbc.echannel.service.SimpleCallback;
import com.icbc.echannel.storage.BankMessageDao;

final class BankMessageReloadCallback implements SimpleCallback {
	final BankMessageListActivity activity;

	BankMessageReloadCallback(final BankMessageListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onDone() {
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
		// Resetting to 0 makes the next loadMore show the first ten messages rather than ten more
		// than before.
		this.activity.displayCount = 0;
		this.activity.loadMore();
		this.activity.listView.setSelection(0);
	}
}
