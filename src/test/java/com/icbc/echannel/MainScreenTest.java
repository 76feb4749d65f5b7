package com.icbc.echannel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icbc.echannel.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


public class MainScreenTest extends AppTestBase {
	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " tx=" + v.getTranslationX()
				+ (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " bg=" + v.getBackground());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void debug() throws Exception {
		MainActivity main = startToMain();
		dump(main.getWindow().getDecorView(), "A ");
		shot("dbgA", main.getWindow().getDecorView());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		dump(main.getWindow().getDecorView(), "B ");
		shot("dbgB", main.getWindow().getDecorView());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		dump(main.getWindow().getDecorView(), "C ");
		shot("dbgC", main.getWindow().getDecorView());
		latestDialog().dismiss();
		waitFor(() -> true);
		dump(main.getWindow().getDecorView(), "D ");
		shot("dbg", main.getWindow().getDecorView());
	}
}
