/*
 * Handles taps on the message list: a tap on the shared footer view loads the next page, and a tap
 * on any other row opens BankMessageDetailActivity with that message's text and date.
 */
package com.icbc.echannel.activity.bankmessage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.icbc.echannel.R;

import java.util.HashMap;

final class BankMessageItemClickListener implements AdapterView.OnItemClickListener {
	final BankMessageListActivity activity;

	BankMessageItemClickListener(final BankMessageListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView,
			final View view, final int position, final long rowId) {
		// The footer is recognised by identity with the one moreView instance the adapter returns
		// for the last row.
		if (view == this.activity.moreView) {
			this.activity.loadMore();
			return;
		}

		final Intent intent = new Intent(this.activity.thisActivity,
				BankMessageDetailActivity.class);

		// Row positions match indexes in messages because the adapter shows the leading part of
		// that list in the same order.
		final HashMap<String, String> messageInfoMap = this.activity.messages
				.get(position);
		// 取消息内容
		intent.putExtra("content",
				messageInfoMap.get("BankMessageInfo"));
		// 取消息日期
		intent.putExtra("date", messageInfoMap.get("BankMessageDate"));
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
