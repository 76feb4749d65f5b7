package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.Canvas;

/**
 * Stand-in for the SlidingMenu library's canvas transformer: SlidingMenu hands it the canvas the
 * menu is about to be drawn on, with how far the menu is open (0 shut, 1 fully open), so it can
 * scale, move or turn the menu.
 */
public interface k {

	void a(Canvas canvas, float percentOpen);
}
