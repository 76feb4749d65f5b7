/*
 * Adapts a list of message maps for a ListView, showing each message's summary on the left and its
 * date on the right in a two-text row. The constructor copies the given rows and, when a footer is
 * wanted, appends one empty map so the last position can be served by the activity's shared
 * moreView instead of a message row. Rows are recycled through a BankMessageViewHolder stored in
 * each inflated view's tag.
 */
package com.icbc.echannel.activity.bankmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.icbc.echannel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BankMessageAdapter extends BaseAdapter {
	final BankMessageListActivity activity;
	private Context context;
	private List<HashMap<String, String>> items;
	private boolean showMore;

	public BankMessageAdapter(final BankMessageListActivity activity,
			final Context context,
			final List<HashMap<String, String>> listData,
			final boolean showMore) {
		super();
		this.activity = activity;
		this.context = context;
		this.showMore = showMore;

		// Copying into a fresh list means later changes to the caller's list or sublist do not
		// change what the adapter reports.
		this.items = new ArrayList<HashMap<String, String>>();
		items.addAll(listData);

		// 末尾留一项给“更多”视图
		if (showMore) {
			this.items.add(new HashMap<String, String>());
		}
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		BankMessageViewHolder bankMessageViewHolder;
		// The shared footer view carries no holder tag, so when it comes back for recycling a new
		// row is inflated instead of reading its tag.
		if (convertView == null
				|| convertView == this.activity.moreView) {
			bankMessageViewHolder = new BankMessageViewHolder(this);
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.view_left_right, null);
			bankMessageViewHolder.leftText = (TextView) convertView
					.findViewById(R.id.left_txt);
			bankMessageViewHolder.rightText = (TextView) convertView
					.findViewById(R.id.right_txt);
			convertView.setTag(bankMessageViewHolder);
		} else {
			bankMessageViewHolder = (BankMessageViewHolder) convertView
					.getTag();
		}
		// With a footer the last index is the placeholder map; e.g. 10 messages plus the footer
		// give 11 items, and position 10 returns moreView.
		if (this.showMore && position == this.items.size() - 1) {
			convertView = this.activity.moreView;
		} else {
			final AQuery aQuery = new AQuery(convertView);
			final HashMap<String, String> messageInfoMap = this.items
					.get(position);
			try {
				// 消息摘要信息
				String messageInfoTmp = messageInfoMap.get("BankMessageInfo");
				// 消息摘要限制在30个字符以内
				if (messageInfoTmp.length() > 30) {
					// A 45-character summary becomes its first 30 characters plus "...", 33
					// characters in all.
					messageInfoTmp = messageInfoTmp.substring(0, 30) + "...";
				}
				bankMessageViewHolder.leftText.setText(messageInfoTmp);
				bankMessageViewHolder.rightText.setText(messageInfoMap.get("BankMessageDate"));
				// Even positions get selector_listview_item2 and odd ones selector_listview_item1,
				// so row backgrounds alternate; e.g. position 0 uses item2.
				if (position % 2 == 0) {
					aQuery.id(R.id.content_layout).getView().setBackgroundResource(R.drawable.selector_listview_item2);
				} else {
					aQuery.id(R.id.content_layout).getView().setBackgroundResource(R.drawable.selector_listview_item1);
				}
			} catch (Exception ex) {
			}
		}
		return convertView;
	}
}
