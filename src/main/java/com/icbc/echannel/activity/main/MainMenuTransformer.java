/*
 * Scales the canvas around its centre according to how far the side menu is open.
 */
package com.icbc.echannel.activity.main;

import android.graphics.Canvas;

final class MainMenuTransformer implements com.jeremyfeinstein.slidingmenu.lib.k {
	MainMenuTransformer(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * 按打开程度缩放画布
	 */
	@Override
	public final void a(Canvas canvas, float percentOpen) {
		// Maps 0 to 0.75 and 1 to 1.0 linearly; for example, half open gives 0.5 * 0.25 + 0.75 =
		// 0.875.
		float scale = (float) (percentOpen * 0.25 + 0.75);
		canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
	}

	private final MainActivity activity;
}
