/*
 * Checks the start from LoadingActivity to the main screen, and supplies texts, the text collector
 * the other test classes use to find strings on screens and dialogs. Tests start on a fresh store,
 * start again after resetStatics to see the stored configuration reused, and launch against an
 * unreachable address to see the failure dialog.
 */
package com.icbc.echannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icbc.echannel.activity.init.LoadingActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.storage.ConfigDao;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The start: from LoadingActivity, through the Init request, to the main screen. */
public class StartTest extends AppTestBase {

	/**
	 * Walks the tree depth first in child order and adds to out, returning the same list so a
	 * caller can pass a new list and use the result at once.
	 */
	static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void firstStartLoadsTheConfigurationAndShowsBothMenuPages() throws Exception {
		MainActivity main = startToMain();
		shot("main-screen", main.getWindow().getDecorView());
		((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1, false);
		shot("main-screen-2", main.getWindow().getDecorView());
		List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<String>());
		// After turning to page 1, texts from both menu pages must be in the tree.
		assertTrue(shown.toString(), shown.contains("银行消息"));
		assertTrue(shown.toString(), shown.contains("打车"));
		assertFalse(ConfigDao.getConfig("configJson").isEmpty());
		assertTrue(ConfigDao.getConfig("menuJson").contains("bankmessage"));
		// 40 characters is the hex length of a SHA-1 digest.
		assertEquals(40, ConfigDao.getConfig("allConfigSha1").length());
	}

	@Test
	public void nextStartMatchesTheStoredConfigurationAndLoadsNothing() throws Exception {
		startToMain();
		String sha1 = ConfigDao.getConfig("allConfigSha1");
		resetStatics();
		// Dismisses the dialog left by the first start before starting again.
		latestDialog().dismiss();
		// a mark in the stored menus: a load from the server would replace it
		ConfigDao.setConfig("menuJson", ConfigDao.getConfig("menuJson").replace("银行消息", "银行消息记录"));
		MainActivity main = startToMain();
		// The hash is unchanged and the marked menu text is still shown, so the stored menus were
		// used and not loaded again.
		assertEquals(sha1, ConfigDao.getConfig("allConfigSha1"));
		assertTrue(texts(main.getWindow().getDecorView(), new ArrayList<String>()).contains("银行消息记录"));
	}

	@Test
	public void unreachableServerShowsTheFailureAndStaysOnLoading() throws Exception {
		ActivityController<LoadingActivity> loading = launch("http://127.0.0.1:1");
		// The failure dialog is the one with an OK button labelled 确定, no address field and no
		// list, which sets it apart from the server choice dialogs.
		AlertDialog failure = waitFor(() -> {
			AlertDialog d = latestDialog();
			return d != null && d.isShowing() && d.getButton(AlertDialog.BUTTON_POSITIVE) != null
					&& "确定".contentEquals(d.getButton(AlertDialog.BUTTON_POSITIVE).getText())
					&& d.findViewById(R.id.edittext) == null && d.getListView() == null ? d : null;
		});
		assertTrue(texts(failure.getWindow().getDecorView(), new ArrayList<String>()).contains(loading.get().getString(R.string.network_failed_msg)));
		// Loading stays open and main never starts.
		assertFalse(loading.get().isFinishing());
		assertNull(startedActivity(MainActivity.class));
	}
}
