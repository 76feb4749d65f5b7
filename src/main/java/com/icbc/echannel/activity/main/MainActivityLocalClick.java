/*
 * Handles taps on the home screen's area button by calling f on MainActivity's sliding menu, which
 * onCreate builds before any tap can arrive.
 */
package com.icbc.echannel.activity.main;

import android.view.View;

final class MainActivityLocalClick implements View.OnClickListener {
	MainActivityLocalClick(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		activity.slidingMenu.f();
	}

	private final MainActivity activity;
}
