/*
 * Opens submenus and menu entries from the main screen and checks where each leads by reading the
 * intents on the started-activity queue. It covers submenu buttons and their grouping, the tips
 * screen, nested returns, and the intent and extras each menu type builds. It also covers the
 * order of screens openWithParents starts and the focus behaviour of the hint field. next pops
 * that queue one intent at a time, so each check must follow the click that caused it. clicked
 * returns null when a click shows a dialog instead of a screen.
 */
package com.icbc.echannel;

import static com.icbc.echannel.MainScreenTest.icon;
import static com.icbc.echannel.MainScreenTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icbc.echannel.activity.bankmessage.BankMessageListActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.activity.main.SubMenuActivity;
import com.icbc.echannel.activity.main.SubMenuTipsActivity;
import com.icbc.echannel.activity.web.ICBCWebViewForPortal;
import com.icbc.echannel.activity.web.ICBCWebViewForPortalTrade;
import com.icbc.echannel.activity.web.ICBCWebViewToExternal;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.view.ICBCHintEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Submenus, where each menu type leads, the back stack of openWithParents, and the hint field. */
public class NavigationTest extends AppTestBase {

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Clicks the icon with that label and returns the intent it started, or null if it started
	 * none.
	 */
	static Intent clicked(MainActivity main, String name) throws Exception {
		icon(main, name).performClick();
		return next();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** Each button's title and its place in a group, read from its rounded corners. */
	static List<String> buttons(SubMenuActivity sub) {
		ViewGroup layout = (ViewGroup) sub.findViewById(R.id.menu_layout);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
			// getCurrent reads the drawable for the row's present state, which must be a
			// GradientDrawable.
			float[] r = ((GradientDrawable) row.getBackground().getCurrent()).getCornerRadii();
			// getCornerRadii gives eight values, an x and y radius per corner clockwise from
			// top-left, so r[0] is top-left and r[4] is bottom-right. Both rounded means a button
			// standing alone, only top-left the first of a group, only bottom-right the last, and
			// neither a middle one.
			String place = r[0] > 0 ? (r[4] > 0 ? "single" : "top") : (r[4] > 0 ? "bottom" : "middle");
			out.add(((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText() + ":" + place);
		}
		return out;
	}

	static WebView webView(View v) {
		// Searches children before the view itself, depth first, and returns the first WebView
		// found, or null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return v instanceof WebView ? (WebView) v : null;
	}

	static View row(SubMenuActivity sub, int index) {
		// The row is the first child of the index-th entry in menu_layout, which is the view that
		// takes clicks.
		return ((ViewGroup) ((ViewGroup) sub.findViewById(R.id.menu_layout)).getChildAt(index)).getChildAt(0);
	}

	@Test
	public void submenusGroupTheirButtonsOpenTipsAndReturn() throws Exception {
		MainActivity main = mainScreen();
		icon(main, "客户服务").performClick();
		SubMenuActivity sub = startedActivity(SubMenuActivity.class);
		assertEquals("客户服务", text(sub, R.id.menu_title));
		// The first three buttons form one group, top to bottom, and 使用帮助 stands alone.
		assertEquals("[消息推送设置:top, 账户变动通知:middle, 网点查询:bottom, 使用帮助:single]", buttons(sub).toString());

		// the tips control of 消息推送设置
		ViewGroup first = (ViewGroup) row(sub, 0);
		// The row's last child is the tips control; the tips screen loads its text into the web
		// view as data.
		first.getChildAt(first.getChildCount() - 1).performClick();
		SubMenuTipsActivity tips = startedActivity(SubMenuTipsActivity.class);
		assertEquals("消息推送设置", text(tips, R.id.MenuTipsTitle));
		assertEquals("绑定手机号后可接收银行消息。", shadowOf((WebView) tips.findViewById(R.id.MenuTipsWebView)).getLastLoadDataWithBaseURL().data);
		tips.findViewById(R.id.returnButton).performClick();
		assertTrue(tips.isFinishing());

		// a nested submenu returns to its parent submenu, which returns to the main menu
		row(sub, 3).performClick();
		SubMenuActivity help = startedActivity(SubMenuActivity.class);
		assertEquals("使用帮助", text(help, R.id.menu_title));
		assertEquals("[常见问题:single, 联系我们:single]", buttons(help).toString());
		assertEquals("返回", text(help, R.id.return_btn));
		// Return on the nested submenu switches the same activity back to its parent: the title
		// and button change and nothing finishes. The second press, now labelled 主菜单, finishes it.
		help.findViewById(R.id.return_btn).performClick();
		assertEquals("客户服务", text(help, R.id.menu_title));
		assertEquals("主菜单", text(help, R.id.return_btn));
		help.findViewById(R.id.return_btn).performClick();
		assertTrue(help.isFinishing());

		// "返回主菜单" of the options menu
		RoboMenu menu = new RoboMenu(sub);
		sub.onCreateOptionsMenu(menu);
		assertEquals("返回主菜单", menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

		// a mobile life submenu lists the entries under its picNo
		icon(main, "理财").performClick();
		SubMenuActivity life = startedActivity(SubMenuActivity.class);
		assertEquals("理财", text(life, R.id.menu_title));
		assertEquals("[基金:single, 股票:single]", buttons(life).toString());
		assertEquals("主菜单", text(life, R.id.return_btn));
	}

	@Test
	public void eachMenuTypeReachesItsScreen() throws Exception {
		MainActivity main = mainScreen();
		// The area is set before the clicks because the merchant entry posts it as areaName.
		main.getConfiguration().setLocalArea("重庆");

		Intent portal = clicked(main, "电子支付");
		// The portal intent is built into an activity so the address it loads can be read from its
		// web view.
		ICBCWebViewForPortal page = Robolectric.buildActivity(ICBCWebViewForPortal.class, portal).setup().get();
		WebView web = webView(page.getWindow().getDecorView());
		assertEquals(server.url() + "/pages/portal.html?menu=epay", shadowOf(web).getLastLoadedUrl());

		Bundle trade = clicked(main, "账户查询").getBundleExtra("bundle");
		// A trade entry carries the session-setup URL and its request string in its bundle.
		assertEquals(ServerConfig.getInstance().getEstablishSessionUrl(), trade.getString("actionUrl"));
		assertEquals("dse_operationName=AccountQueryOp&acctType=1", trade.getString("request"));

		Intent external = clicked(main, "公告");
		assertEquals(ICBCWebViewToExternal.class.getName(), external.getComponent().getClassName());
		assertEquals(server.url() + "/pages/portal.html?menu=notice", external.getStringExtra("url"));

		Intent bank = clicked(main, "银行消息");
		assertEquals(BankMessageListActivity.class.getName(), bank.getComponent().getClassName());
		assertEquals("bankmessage", ((MenuEntity) bank.getSerializableExtra("menu")).getId());

		Intent more = clicked(main, "更多");
		assertEquals(ICBCWebViewForPortal.class.getName(), more.getComponent().getClassName());
		assertEquals("/pages/portal.html?menu=addmore", more.getBundleExtra("bundle").getString("actionUrl"));

		// These two entries start no screen. 打车 shows its own text, 商城 shows the first tip, and
		// each dialog is dismissed before the next click.
		assertEquals(null, clicked(main, "打车"));
		assertEquals("暂未开通，敬请期待。", message(waitForDialog(android.R.id.message)));
		latestDialog().dismiss();
		assertEquals(null, clicked(main, "商城"));
		assertEquals(main.getString(R.string.not_support_tip1), message(waitForDialog(android.R.id.message)));
		latestDialog().dismiss();

		// The merchant entry opens its page by POST, with the chosen area in postData.
		Bundle merchant = clicked(main, "电影票").getBundleExtra("bundle");
		assertTrue(merchant.getString("actionUrl").endsWith("/pages/merchant.html"));
		assertEquals("post", String.valueOf(merchant.getSerializable("requestMethod")));
		assertEquals("重庆", ((HashMap<?, ?>) merchant.getSerializable("postData")).get("areaName"));
		// Clicked again, the trade entry targets the portal trade screen.
		assertEquals(ICBCWebViewForPortalTrade.class.getName(), clickedClass(main, "账户查询"));
	}

	static String clickedClass(MainActivity main, String name) throws Exception {
		return clicked(main, name).getComponent().getClassName();
	}

	@Test
	public void openWithParentsOpensTheMainScreenThenTheParentThenTheMenu() throws Exception {
		MainActivity main = mainScreen();
		MenuEntity bank = ICBCAllMenuService.getMainMenuById().get("bankmessage");
		// Starts the main screen, then the parent submenu 客户服务, then the bank message list; the
		// checks below read the started activities in that order.
		main.navigationService.openWithParents(bank);
		assertNotNull(startedActivity(MainActivity.class));
		SubMenuActivity parent = startedActivity(SubMenuActivity.class);
		assertEquals("客户服务", text(parent, R.id.menu_title));
		Intent last = next();
		assertEquals(BankMessageListActivity.class.getName(), last.getComponent().getClassName());
		// the stack is used up: the next return to the main screen opens nothing
		main.navigationService.goBack();
		assertEquals(null, next());
	}

	@Test
	public void hintFieldShowsItsHintAndMasksOnlyTypedPasswords() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The field gets a hint and a password input type; the plain EditText is there so focus
		// has somewhere to move.
		ICBCHintEditText field = new ICBCHintEditText(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.hint, "请输入密码").addAttribute(android.R.attr.inputType, "textPassword").build());
		EditText other = new EditText(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(other);
		layout.addView(field);
		activity.setContentView(layout);
		int grey = activity.getResources().getColor(R.color.icbcplaceholder);
		int blue = activity.getResources().getColor(R.color.icbcinputblue);
		// Unfocused and empty, the field shows the hint as real text in grey, with a plain text
		// input type so the hint is not masked.
		assertEquals("请输入密码", field.getText().toString());
		assertEquals(grey, field.getCurrentTextColor());
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());

		// Focus clears the hint, turns the text blue and switches to password input. Losing focus
		// while empty brings back the hint and the plain type.
		field.requestFocus();
		assertEquals("", field.getText().toString());
		assertEquals(blue, field.getCurrentTextColor());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
		other.requestFocus();
		assertEquals("请输入密码", field.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());

		// Typed text survives losing focus and keeps the blue colour.
		field.requestFocus();
		field.setText("abc");
		other.requestFocus();
		assertEquals("abc", field.getText().toString());
		assertEquals(blue, field.getCurrentTextColor());
		assertFalse(field.hasFocus());
	}
}
