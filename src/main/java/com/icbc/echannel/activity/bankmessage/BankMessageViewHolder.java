/*
 * Caches a row's two TextViews in its tag, so the adapter looks them up only when it inflates a
 * new row.
 */
package com.icbc.echannel.activity.bankmessage;

import android.widget.TextView;

final class BankMessageViewHolder {
	TextView leftText;
	TextView rightText;
	final BankMessageAdapter adapter;

	BankMessageViewHolder(final BankMessageAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
