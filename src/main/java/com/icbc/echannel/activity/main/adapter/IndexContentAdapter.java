/*
 * Feeds a list view from index and content entries, showing an index header only on the first row
 * of each run of equal indexes and alternating the row backgrounds. It also supports
 * jump-to-letter lookup by scanning for the first entry whose index starts with a given character.
 * Rows keep an IndexViewHolder in their view tag, so the two text views are looked up only when a
 * row is first inflated.
 */
package com.icbc.echannel.activity.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.icbc.echannel.R;
import com.icbc.echannel.pojo.IndexContentEntity;

import java.util.List;

/**
 * @功能说明： 分组显示索引适配器类
 */
public final class IndexContentAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<IndexContentEntity> entries;
	
	public IndexContentAdapter(Context context, List<IndexContentEntity> entriesList) {
		this.context = context;
		this.entries = entriesList;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getPositionForSection(int section) {//索引对应
		// Scans linearly from the top, so the first match wins, and compares section as a
		// character code: section 66 matches the first entry whose upper-cased index begins with
		// 'B'. Every index must be non-empty because charAt(0) is read. The method returns -1 when
		// nothing matches.
		for (int j = 0; j < this.getCount(); ++j) {
			if (this.entries.get(j).getIndex().toUpperCase().charAt(0) == section) {
				return j;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new IndexViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.view_local_groupindexlistview_item, null);
			viewHolder.indexView = (TextView) convertView.findViewById(R.id.index);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (IndexViewHolder) convertView.getTag();
		}
		AQuery aq = new AQuery(convertView);

		IndexContentEntity entry = this.entries.get(position);
		// A header shows only when this row's index differs from the previous row's, so entries
		// must be grouped by index for each group to get one header. Row 0 always shows its
		// header.
		if (position != 0) {
			String index = this.entries.get(position - 1).getIndex();
			if (entry.getIndex().equals(index)) {
				viewHolder.indexView.setVisibility(View.GONE);
			} else {
				viewHolder.indexView.setVisibility(View.VISIBLE);
				viewHolder.indexView.setText(entry.getIndex());
			}
		} else {
			viewHolder.indexView.setVisibility(View.VISIBLE);
			viewHolder.indexView.setText(entry.getIndex());
		}
		// Even positions get the item2 background and odd positions get item1, so the stripes
		// alternate regardless of grouping.
		if (position % 2 == 0) {
			aq.id(R.id.content_layout).getView().setBackgroundResource(R.drawable.selector_local_groupindexlistview_item2);
		} else {
			aq.id(R.id.content_layout).getView().setBackgroundResource(R.drawable.selector_local_groupindexlistview_item1);
		}
		viewHolder.contentView.setText(this.entries.get(position).getContent());
		return convertView;
	}
}
