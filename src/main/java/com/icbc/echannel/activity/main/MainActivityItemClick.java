/*
 * Handles a tap in the side-menu province list: the tapped entry's text is shown on the area
 * button and stored in the configuration.
 */
package com.icbc.echannel.activity.main;

import android.view.View;
import android.widget.AdapterView;

final class MainActivityItemClick implements AdapterView.OnItemClickListener {
	MainActivityItemClick(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View,
	 * int, long)
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes MainActivity.provinces, hot provinces first; for example, position 0 is
		// the first hot province.
		String area = activity.provinces.get(position).getContent();
		activity.localButton.setText(area);
		
		activity.getConfiguration().setLocalArea(area);

		activity.slidingMenu.f();
	}

	private final MainActivity activity;
}
