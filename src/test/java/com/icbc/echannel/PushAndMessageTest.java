/*
 * Drives the app under Robolectric to check push binding and bank messages from start to screen.
 * The device helper writes the emulated ANDROID_ID and, optionally, saved push settings, so each
 * test chooses whether the app starts as bound. Most tests reach the main screen, answer or
 * dismiss the binding prompt (found by its not_tip_checkbox view), open the bankmessage menu
 * through the navigation service, and inspect the list, detail and dialog views. The notification
 * test instead builds NotificationReceiveActivity directly and follows its relaunch intent through
 * LoadingActivity's server choice to the nested submenu and message list.
 */
package com.icbc.echannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.icbc.echannel.activity.bankmessage.BankMessageDetailActivity;
import com.icbc.echannel.activity.bankmessage.BankMessageListActivity;
import com.icbc.echannel.activity.common.NotificationReceiveActivity;
import com.icbc.echannel.activity.init.LoadingActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.activity.main.SubMenuActivity;
import com.icbc.echannel.activity.web.ICBCWebViewForPortal;
import com.icbc.echannel.http.RequestParams;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.storage.BankMessageDao;
import com.icbc.echannel.storage.ConfigDao;
import com.icbc.push.androidpn.PushUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Push binding on the main screen, bank messages and the push notification. */
public class PushAndMessageTest extends AppTestBase {

	/** This device's machine id (ANDROID_ID) and, when mobile is not null, its binding. */
	static void device(String machineId, String mobile) {
		// The machine id is written before any start; the tests pair ids with server data, such as
		// messages/many.json for the id many.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, machineId);
		// A null mobile writes no push settings at all, so any binding saved earlier is left as it
		// was.
		if (mobile != null) {
			HashMap<String, String> bind = new HashMap<String, String>();
			// Switch on, bound mobile and record id together form the saved binding; the record id
			// is built from the machine id, so demo gives r-demo.
			bind.put("pushSwitch", "1");
			bind.put("pushBindMobile", mobile);
			bind.put("pushRecordId", "r-" + machineId);
			PushUtil.saveSettings(bind, RuntimeEnvironment.getApplication());
		}
	}

	static AlertDialog bindDialog() throws Exception {
		// The binding prompt is the only dialog here with the never-tip checkbox, so that view id
		// is what waitForDialog is given to pick it out.
		return waitForDialog(R.id.not_tip_checkbox);
	}

	/**
	 * Throws ClassCastException if the view under id is not a TextView, and NullPointerException
	 * if root has no view with that id.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The bankmessage menu, opened as its menu item does. */
	static BankMessageListActivity openBankMessages(MainActivity main) {
		// Passes the same MenuEntity the main menu map holds under bankmessage, so the list screen
		// gets what a tap on its icon would give it.
		main.navigationService.navigate(ICBCAllMenuService.getMainMenuById().get("bankmessage"));
		return startedActivity(BankMessageListActivity.class);
	}

	@Test
	public void unboundMainScreenOffersBindingAndKeepsNeverTip() throws Exception {
		// A fresh id with no saved binding makes the main screen ask for a binding.
		device("fresh", null);
		startToMain();
		AlertDialog dialog = bindDialog();
		// The prompt must carry the never-tip text, showing the checkbox row is part of it.
		assertTrue(StartTest.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains(
				RuntimeEnvironment.getApplication().getString(R.string.bindmobile_not_tip2)));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();// 绑定
		// Binding opens the portal web view on the setting_1 menu, and because the box was left
		// unchecked the never-tip flag stays false.
		Intent setting = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(ICBCWebViewForPortal.class.getName(), setting.getComponent().getClassName());
		assertTrue(setting.getBundleExtra("bundle").getString("actionUrl").endsWith("menu=setting_1"));
		assertFalse(ConfigDao.getBooleanConfig("bindMobileNeverTip"));

		// resetStatics followed by a new start acts as a relaunch; the prompt comes back because
		// the flag is still false.
		resetStatics();
		startToMain();
		AlertDialog again = bindDialog();
		((CheckBox) again.findViewById(R.id.not_tip_checkbox)).setChecked(true);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();// 取消
		// The flag is read only once the dialog is gone; cancelling with the box checked is what
		// stores it as true.
		waitFor(() -> !again.isShowing());
		assertTrue(ConfigDao.getBooleanConfig("bindMobileNeverTip"));

		resetStatics();
		startToMain();
		// On the third start the latest dialog has no never-tip checkbox, so the binding prompt
		// was not shown.
		assertNull(latestDialog().findViewById(R.id.not_tip_checkbox));
	}

	@Test
	public void boundDeviceTheServerNoLongerKnowsIsUnboundAndAskedAgain() throws Exception {
		device("demo", "13900000000");// the server holds demo=13800000000
		startToMain();
		// The saved mobile is not the one the server holds for demo, so the start drops the
		// binding and the prompt appears again.
		bindDialog();
		// Dropping the binding leaves an empty record id, not null.
		assertFalse(PushUtil.isBound(RuntimeEnvironment.getApplication()));
		assertEquals("", PushUtil.getRecordId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void bankMessagesNeedABinding() throws Exception {
		device("fresh", null);
		MainActivity main = startToMain();
		// The start prompt is dismissed first, so the dialog found next belongs to the list
		// screen.
		bindDialog().dismiss();
		BankMessageListActivity list = openBankMessages(main);
		// The dialog is picked by lacking the checkbox, which skips a binding prompt that may
		// still count as the latest.
		AlertDialog dialog = waitFor(() -> latestDialog() != null && latestDialog().isShowing()
				&& latestDialog().findViewById(R.id.not_tip_checkbox) == null ? latestDialog() : null);
		assertTrue(StartTest.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("请先绑定手机号后再使用此功能，谢谢。"));
		// Confirming finishes the list screen, since it cannot be used without a binding.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.isFinishing());
	}

	@Test
	public void bankMessagesAreStoredOnceAndListedNewestFirstTenAtATime() throws Exception {
		// Builds 23 messages m1 to m23; the two digits after the fixed SAVEDATE prefix grow with
		// i, so m23 is the newest and the order by save date equals the order by i.
		StringBuilder json = new StringBuilder("[");
		for (int i = 1; i <= 23; i++) {
			// Each content is long enough to be cut in a list row, as the ellipsis in the first
			// row shows.
			json.append(i > 1 ? "," : "").append("{\"ID\":\"m").append(i).append("\",\"CONTENT\":\"第").append(i)
					.append("条消息：您的账户发生一笔交易，金额人民币一百元整，请核对交易明细。\",\"SAVEDATE\":\"202403")
					.append(String.format("%02d", i)).append("101500\"}");
		}
		// Written under messages/ in dataDir with the name of the machine id set next.
		Files.write(new File(dataDir, "messages/many.json").toPath(), json.append("]").toString().getBytes(StandardCharsets.UTF_8));
		device("many", null);
		MainActivity main = startToMain();
		bindDialog().dismiss();
		// The binding is saved only after the start, so the start still shows the prompt
		// (dismissed above) while the list later sees a bound device.
		device("many", "13800000000");

		BankMessageListActivity list = openBankMessages(main);
		ListView listView = (ListView) list.findViewById(R.id.bankmessage_detail_listview);
		// 11 rows: the ten newest messages plus one row that loads more.
		waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 11);
		View first = listView.getAdapter().getView(0, null, listView);
		// Row 0 is message 23, its content cut and ended with three dots.
		assertEquals("第23条消息：您的账户发生一笔交易，金额人民币一百元整，请核...", text(first, R.id.left_txt));
		// The right text splits the saved timestamp into a date line and a time line.
		assertEquals("2024-03-23\n10:15:00", text(first, R.id.right_txt));
		// Row 9 is the tenth newest, message 14 (23 down to 14).
		assertEquals("2024-03-14\n10:15:00", text(listView.getAdapter().getView(9, null, listView), R.id.right_txt));
		View more = listView.getAdapter().getView(10, null, listView);
		// Clicking the more row loads the next ten: 20 messages plus a new more row gives 21.
		listView.performItemClick(more, 10, 10);
		assertEquals(21, listView.getAdapter().getCount());
		// The second click adds the last three messages, 23 in all.
		listView.performItemClick(listView.getAdapter().getView(20, null, listView), 20, 20);
		assertEquals(23, listView.getAdapter().getCount());// the last page has no "more" row

		// Row 0 opens the detail screen with the full content of message 23.
		listView.performItemClick(first, 0, 0);
		BankMessageDetailActivity detail = startedActivity(BankMessageDetailActivity.class);
		// The detail screen joins date and time on one line after a label.
		assertEquals("日期：2024-03-23 10:15:00", text(detail.getWindow().getDecorView(), R.id.MsgDate));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.MsgContent).endsWith("请核对交易明细。"));
		// The detail's return button only finishes it.
		detail.findViewById(R.id.returnButton).performClick();
		assertTrue(detail.isFinishing());

		// The list's return button finishes it and also starts MainActivity explicitly.
		list.findViewById(R.id.return_btn).performClick();
		assertTrue(list.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// the server sends the same messages again: each is stored once
		BankMessageListActivity again = openBankMessages(main);
		ListView againView = (ListView) again.findViewById(R.id.bankmessage_detail_listview);
		waitFor(() -> againView.getAdapter() != null);
		// The count is read after the second list has its adapter, so the refetched messages have
		// already been handled.
		assertEquals(23, BankMessageDao.loadBankMessages().size());
	}

	@Test
	public void noBankMessagesSaysSo() throws Exception {
		device("nomessages", null);
		MainActivity main = startToMain();
		bindDialog().dismiss();
		// As in the test above, the binding is saved after the start; the id nomessages gets no
		// messages, so the empty text replaces the list.
		device("nomessages", "13800000000");
		BankMessageListActivity list = openBankMessages(main);
		waitFor(() -> ((ListView) list.findViewById(R.id.bankmessage_detail_listview)).getAdapter() != null);
		assertEquals("暂无消息记录", text(list.getWindow().getDecorView(), R.id.no_result_txt));
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_result_txt).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.bankmessage_detail_listview).getVisibility());
	}

	@Test
	public void notificationRelaunchesThroughTheSchemeAndOpensBankMessagesWithParents() throws Exception {
		// A bound device reaches main once, then statics are reset so the notification arrives at
		// an app that must start again.
		device("demo", "13800000000");
		startToMain();
		resetStatics();

		Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationReceiveActivity.class);
		push.putExtra("notificationId", "n1");
		push.putExtra("notificationTitle", "银行消息");
		// The message carries %, & and +, so the final check proves they survive being packed into
		// and parsed from a query string.
		push.putExtra("notificationMessage", "利率上调0.25%，A&B+C=D");
		NotificationReceiveActivity receiver = Robolectric.buildActivity(NotificationReceiveActivity.class, push).setup().get();
		// The receiver finishes at once and relaunches through a URI with the app's scheme instead
		// of opening a screen itself.
		assertTrue(receiver.isFinishing());
		Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.icbc.echannel.androidclient", relaunch.getData().getScheme());
		// The package manager resolves that URI to LoadingActivity, the screen that handles the
		// relaunch.
		assertEquals(LoadingActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(relaunch, 0).activityInfo.name);

		Robolectric.buildActivity(LoadingActivity.class, relaunch).setup();
		// With statics reset, loading asks for a server again: the positive button of the first
		// dialog leads to an address field, which is set to server.url().
		AlertDialog servers = waitForDialog(0);
		servers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog address = waitForDialog(R.id.edittext);
		((TextView) address.findViewById(R.id.edittext)).setText(server.url());
		address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Main, then the service submenu, then the bank message list are started in turn, so the
		// list has its parent screens beneath it.
		waitFor(() -> startedActivity(MainActivity.class));
		SubMenuActivity service = waitFor(() -> startedActivity(SubMenuActivity.class));
		assertEquals("service", service.getIntent().getStringExtra("submenuId"));
		BankMessageListActivity list = waitFor(() -> startedActivity(BankMessageListActivity.class));
		MenuEntity menu = (MenuEntity) list.getIntent().getSerializableExtra("menu");
		assertEquals("bankmessage", menu.getId());
		// otherParam carries the notification extras as a query string; parsing it back must give
		// the exact id and message.
		Map<String, String> params = RequestParams.parseQueryString(String.valueOf(menu.getOtherParam()));
		assertEquals("n1", params.get("notificationId"));
		assertEquals("利率上调0.25%，A&B+C=D", params.get("notificationMessage"));
	}
}
