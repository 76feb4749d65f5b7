/*
 * Shows the locally stored bank messages ten at a time. On creation it checks whether a mobile
 * number is bound; if not, it shows a dialog that closes the screen, and if so, it sends an
 * asynchronous request whose callbacks store any received messages, reload the list from the
 * database and call loadMore. loadMore grows the visible window by ten and rebuilds the adapter
 * with a "more" footer while messages remain. The listeners and callbacks read and write this
 * activity's package-private fields directly.
 */
package com.icbc.echannel.activity.bankmessage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.application.ICBCApplication;
import com.icbc.echannel.pojo.HttpReqEntity;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.PushBindHelper;
import com.icbc.echannel.service.TransactionService.TransactionType;
import com.icbc.echannel.storage.BankMessageDao;
import com.icbc.echannel.view.ICBCDialog;
import com.icbc.push.androidpn.PushPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 短信通知列表界面
 * 
 */
public class BankMessageListActivity extends BaseActivity {
	/**
	 * Number of messages currently handed to the adapter; the callbacks reset it to 0 before the
	 * first loadMore.
	 */
	int displayCount = 0;
	/**
	 * All stored messages, newest first, replaced by the callbacks after each reload.
	 */
	ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	/**
	 * Looked up by the callbacks, so loadMore must not run before one of them has.
	 */
	ListView listView;
	/**
	 * Inflated once by loadMore and reused as the footer row, so the adapter and the click
	 * listener can compare it by reference.
	 */
	View moreView;
	BankMessageDao bankMessageDao;
	private BankMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bankmessage_list);

		boolean isMobileBound = PushPrefs.isMobileBound(ICBCApplication.getInstance().getBaseContext());
		if (isMobileBound) {
			try {
				aQuery.id(R.id.return_btn).clicked(returnClickListener);
				bankMessageDao = new BankMessageDao();
				MenuEntity menuEntity = (MenuEntity) getIntent().getSerializableExtra("menu");
				menuEntity.getOtherParam();
				// 报文封装
				HashMap<String, String> userInfoMap = new HashMap<String, String>();
				userInfoMap.put("tranFlag", "5");

				userInfoMap.put("inMachineId", PushBindHelper.getPushMachineId());
				userInfoMap.put("netType", "59");

				// 发送请求
				HttpReqEntity httpReqEntity = new HttpReqEntity();
				httpReqEntity.setReqParams(userInfoMap);
				httpReqEntity.setTransactionType(TransactionType.EstablishSessionWithOutUpdateWithOutError);

				// BankMessageSyncCallback stores the messages from the response before reloading;
				// BankMessageReloadCallback only reloads from the database.
				httpReqEntity.setOpName("client_HandleUserInfoOp");
				// 异步请求
				this.doAsync(httpReqEntity, null, new BankMessageSyncCallback(this), new BankMessageReloadCallback(this));
			} catch (Exception e) {
				System.out.println(e);
			}
		} else {
			// Without a bound number no request is sent, and the dialog's button closes this
			// screen.
			AlertDialog alert = ICBCDialog.createMessageDialog(this, "请先绑定手机号后再使用此功能，谢谢。");
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new BankMessageDialogClickListener(this));
			alert.show();
		}

	}

	// 更多按钮监听器
	AdapterView.OnItemClickListener itemClickListener = new BankMessageItemClickListener(this);

	@Override
	public void backKeyPress() {
		// Performs a click on the return button, so the back key takes the same path to the main
		// screen.
		aQuery.id(R.id.return_btn).click();
	}

	private View.OnClickListener returnClickListener = new BankMessageHomeClickListener(this);

	/** 首次加载以及查看更多 */
	final void loadMore() {
		// With 25 messages, successive calls show 10 and then 20 rows with a footer, and then 30
		// is clamped to 25 with no footer. With exactly 20, the second call still shows a footer,
		// and the next call clamps back to 20 without one.
		displayCount += 10;

		if (moreView == null) {
			moreView = LayoutInflater.from(thisActivity).inflate(R.layout.view_more_detail, null);
		}

		final boolean showFooter;
		// 如果总条数小于当前条数
		if (messages.size() < displayCount) {
			displayCount = messages.size();
			showFooter = false;
		}
		// 如果总条数大于当前条数
		else {
			showFooter = true;
		}

		// When the footer shows, the adapter holds displayCount messages plus one placeholder,
		// e.g. 10 + 1 = 11 rows.
		adapter = new BankMessageAdapter(this, thisActivity, messages.subList(0, displayCount), showFooter);
		// 保持当前位置，不回到列表顶部
		int firstVisible = listView.getFirstVisiblePosition();
		listView.setAdapter(adapter);
		listView.setSelection(firstVisible);
		adapter.notifyDataSetChanged();
	}

}
