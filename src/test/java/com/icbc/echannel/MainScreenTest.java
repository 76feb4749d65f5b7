/*
 * Starts the app to the main screen and works it through touches, clicks and menu calls. The tests
 * check the icon grids of the pager's pages, the area list with its letter bar, icon dragging and
 * deleting, default restoring, the page fragment and the exit prompt. The static helpers find
 * views by their label text and read a page back as names in grid order. touch, drag and page work
 * out positions from view sizes, so they need laid-out views. restart clears static state first,
 * so whatever it shows was read back from storage.
 */
package com.icbc.echannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.activity.main.MainMenuFragment;
import com.icbc.echannel.activity.web.ICBCWebViewToExternal;
import com.icbc.echannel.pojo.PagerEntity;
import com.icbc.echannel.pojo.PagerEntity.MainPagerType;
import com.icbc.echannel.storage.ConfigDao;
import com.icbc.echannel.storage.MenuDao;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

/** The main screen: menu pages and icons, the area menu, icon editing, the options menu and exit. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Depth-first search for a TextView whose text matches exactly, testing the view itself before
	 * its children; it returns the first match in child order, or null.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static View icon(MainActivity main, String name) {
		// The icon cell is the label's parent; a name with no label on screen fails here with a
		// NullPointerException.
		return (View) find(main.getWindow().getDecorView(), name).getParent();
	}

	/** The names of a page's icons, in grid order. */
	static List<String> page(MainActivity main, int index) {
		// The grid sits four ViewGroup levels below the pager child at index.
		ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_viewpager)).getChildAt(index)).getChildAt(0)).getChildAt(0);
		grid = (ViewGroup) grid.getChildAt(0);
		String[] names = new String[grid.getChildCount()];
		for (int i = 0; i < names.length; i++) {
			View v = grid.getChildAt(i);
			// The slot is row times 4 plus column, worked out from the cell's position. For cells
			// of height h and width w, a cell at top 2h and left w lands in slot 9. This needs
			// laid-out, equal-sized cells in four columns, and the label is each cell's second
			// child.
			names[v.getTop() / v.getHeight() * 4 + v.getLeft() / v.getWidth()] = ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString();
		}
		return Arrays.asList(names);
	}

	/** A touch given to the window at a point of the view (its own coordinates). */
	static void touch(View view, int action, float x, float y) throws Exception {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Adds the view's window offset so that x and y, given in the view's own coordinates,
		// become window coordinates. Dispatching at the root sends the event through every parent,
		// as a real touch would travel.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		view.getRootView().dispatchTouchEvent(e);
		e.recycle();
		// The condition is always true; the call serves only to let work posted by the touch run
		// before returning.
		waitFor(() -> true);
	}

	/** Long-presses an icon and drags it to a point of its grid. */
	static void drag(View icon, float x, float y) throws Exception {
		View grid = (View) icon.getParent();
		// The press goes to the icon's centre in grid coordinates, which the icon's left and top
		// already are, since the grid is its parent. The long click must be accepted, or no drag
		// starts.
		touch(grid, MotionEvent.ACTION_DOWN, icon.getLeft() + icon.getWidth() / 2, icon.getTop() + icon.getHeight() / 2);
		assertTrue(icon.performLongClick());
		touch(grid, MotionEvent.ACTION_MOVE, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
	}

	static MainActivity restart() throws Exception {
		// Static state is cleared first, so the new main screen reads menus and choices back from
		// storage.
		resetStatics();
		return mainScreen();
	}

	static MainActivity mainScreen() throws Exception {
		MainActivity main = startToMain();
		// Closes the latest dialog shown during start-up so the icons can be used.
		latestDialog().dismiss();
		return main;
	}

	static Drawable iconImage(MainActivity main, String name) throws Exception {
		// Waits until the icon's image view holds a drawable, since an icon image may arrive after
		// the screen is shown.
		return waitFor(() -> ((ImageView) ((ViewGroup) icon(main, name)).getChildAt(0)).getDrawable());
	}

	@Test
	public void pagesShowTheVisibleMenusWithTheirIconsAndTheIndicator() throws Exception {
		MainActivity main = mainScreen();
		assertEquals("[银行消息, 客户服务, 电子支付, 账户查询, 手机银行, 自助注册, 公告, 版本更新]", page(main, 0).toString());
		// by default the mobile life page keeps only the entries without a topPicNo
		assertEquals("[电影票, 打车, 商城, 理财, 小游戏, 便民缴费, 更多]", page(main, 1).toString());
		assertEquals(R.drawable.small_icon, shadowOf(iconImage(main, "银行消息")).getCreatedFromResId());
		assertEquals(R.drawable.placeholder_icon, shadowOf(iconImage(main, "客户服务")).getCreatedFromResId());
		// fetched: an http URL, and the mobile life image URL; the server holds no "taxi" image
		assertEquals(-1, shadowOf(iconImage(main, "电子支付")).getCreatedFromResId());
		assertEquals(-1, shadowOf(iconImage(main, "电影票")).getCreatedFromResId());
		waitFor(() -> shadowOf(iconImage(main, "打车")).getCreatedFromResId() == R.drawable.placeholder_icon);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		View indicator = main.findViewById(R.id.circle_pageindicator);
		// Moving to the second page leaves the page indicator laid out with a width.
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(indicator.getWidth() > 0);
		// no area chosen yet: the button keeps its word
		assertEquals("", ((Button) main.findViewById(R.id.local_btn)).getText().toString());
		assertEquals("选择地区", ((Button) main.findViewById(R.id.local_btn)).getHint().toString());
	}

	@Test
	public void areaMenuListsHotThenLettersAndKeepsTheChoice() throws Exception {
		MainActivity main = mainScreen();
		Button area = (Button) main.findViewById(R.id.local_btn);
		ViewGroup indexList = (ViewGroup) main.findViewById(R.id.local_listview);
		ListView list = (ListView) indexList.getChildAt(0);
		View bar = indexList.getChildAt(1);
		area.performClick();
		waitFor(() -> list.getChildCount() > 0);
		assertTrue(list.isShown());
		View first = list.getChildAt(0);
		assertEquals("热", ((TextView) first.findViewById(R.id.index)).getText().toString());
		assertEquals("北京", ((TextView) first.findViewById(R.id.content)).getText().toString());
		// touching "C" on the index bar (27 letters from 热) moves the list to 重庆
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, bar.getHeight() / 27 * 3 + 2);
		// Worked example: with a bar 540 high, each slot is 540 / 27 = 20, and the touch lands at
		// 62, inside slot 3, the C slot. The list then scrolls until position 8 is first.
		waitFor(() -> list.getFirstVisiblePosition() == 8);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, bar.getHeight() / 27 * 3 + 2);
		View c = list.getChildAt(0);
		assertEquals("C", ((TextView) c.findViewById(R.id.index)).getText().toString());
		assertEquals("重庆", ((TextView) c.findViewById(R.id.content)).getText().toString());
		// Clicking position 8 hides the list and sets the button; restart then shows the choice is
		// stored, not only held in memory.
		list.performItemClick(c, 8, 8);
		waitFor(() -> true);
		assertFalse(list.isShown());
		assertEquals("重庆", area.getText().toString());
		main = restart();
		assertEquals("重庆", ((Button) main.findViewById(R.id.local_btn)).getText().toString());
	}

	@Test
	public void draggedIconsSwapAndThirdPartyAppsAreDeletedAndBothAreKept() throws Exception {
		MainActivity main = mainScreen();
		View to = icon(main, "账户查询");
		// Drops 银行消息 on the centre of 账户查询: the two swap places, the other icons stay put, and the
		// stored order puts trade before bankmessage.
		drag(icon(main, "银行消息"), to.getLeft() + to.getWidth() / 2, to.getTop() + to.getHeight() / 2);
		assertEquals("[账户查询, 客户服务, 电子支付, 银行消息, 手机银行, 自助注册, 公告, 版本更新]", page(main, 0).toString());
		assertTrue(MenuDao.getMenuInfo().indexOf("trade") < MenuDao.getMenuInfo().indexOf("bankmessage"));

		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1, false);
		waitFor(() -> true);
		// The scroll view around the grid; its height sets the drop point, 20 pixels above its
		// bottom.
		View scroll = (View) icon(main, "小游戏").getParent().getParent();
		// an ordinary mobile life entry is not deleted in the delete zone; a third-party app is
		drag(icon(main, "电影票"), 10, scroll.getHeight() - 20);
		drag(icon(main, "小游戏"), 10, scroll.getHeight() - 20);
		// Only 小游戏 is gone, from the page and from storage under its third_game id.
		assertEquals("[电影票, 打车, 商城, 理财, 便民缴费, 更多]", page(main, 1).toString());
		assertFalse(MenuDao.getMenuInfo().contains("third_game"));

		// After a restart, both the swap and the deletion are still there.
		main = restart();
		assertEquals("[账户查询, 客户服务, 电子支付, 银行消息, 手机银行, 自助注册, 公告, 版本更新]", page(main, 0).toString());
		assertEquals("[电影票, 打车, 商城, 理财, 便民缴费, 更多]", page(main, 1).toString());

		// 恢复默认图标 puts back the current page's icons, and stores them
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Page 1 is current, so restoring defaults affects only its icons; page 0 keeps its
		// swapped order.
		pager.setCurrentItem(1, false);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("恢复默认图标", menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
		// A copy of main for the lambda, since main is reassigned above and a lambda may capture
		// only effectively final variables.
		MainActivity m = main;
		// The test waits for 小游戏 to be back before reading the page again.
		waitFor(() -> find(m.getWindow().getDecorView(), "小游戏") != null);
		assertEquals("[电影票, 打车, 商城, 理财, 小游戏, 便民缴费, 更多]", page(main, 1).toString());
		assertTrue(MenuDao.getMenuInfo().contains("third_game"));
		assertEquals("[账户查询, 客户服务, 电子支付, 银行消息, 手机银行, 自助注册, 公告, 版本更新]", page(main, 0).toString());
	}

	/** A page's fragment, its icons with dragging off, and the area menu's hint window at the end. */
	@Test
	public void pageFragmentWrapsItsViewIconsOpenWithoutDraggingAndTheHintGoesWithTheScreen() throws Exception {
		launch(server.url());
		ActivityController<MainActivity> controller = WebScreenTest.opened(MainActivity.class);
		MainActivity main = controller.get();
		// android:switcher:<pager id>:<position> is the tag the support library's
		// FragmentPagerAdapter gives its fragments, so this is the fragment of page 0.
		MainMenuFragment common = (MainMenuFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0");
		assertSame(common.getView(), common.aQuery.getView());
		// With dragging off, a tap on notice still opens its external web screen.
		common.applyDragSettings(new PagerEntity(MainPagerType.common, "常用功能", 0, false));
		UpdateAndDownloadTest.tap(main.getWindow().getDecorView(), "notice");
		assertNotNull(WebScreenTest.opened(ICBCWebViewToExternal.class));

		ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
		// The first TextView among the window manager's views is taken as the area menu's hint
		// window; destroying the screen must remove it.
		View hint = windows.getViews().stream().filter(v -> v instanceof TextView).findFirst().get();
		controller.pause().stop().destroy();
		assertFalse(windows.getViews().contains(hint));
	}

	@Test
	public void exitButtonAndBackKeyAskBeforeFinishing() throws Exception {
		MainActivity main = mainScreen();
		// The exit button and the back key both raise the same 是否退出掌上助手？ prompt. The negative
		// button closes it and keeps the screen, and the positive one finishes the screen.
		main.findViewById(R.id.exit_btn).performClick();
		AlertDialog ask = waitForDialog(android.R.id.message);
		assertNotNull(find(ask.getWindow().getDecorView(), "是否退出掌上助手？"));
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask = waitForDialog(android.R.id.message);
		assertNotNull(find(ask.getWindow().getDecorView(), "是否退出掌上助手？"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing());
	}
}
