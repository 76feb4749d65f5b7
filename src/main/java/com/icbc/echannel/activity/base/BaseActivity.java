/*
 * Base for the app's activities. On creation it sets up a view-query helper over itself, a
 * navigation service and a self reference, and registers with AppManager; onDestroy unregisters
 * it. It supplies a shared options menu whose single item depends on the concrete subclass, and
 * sends the back key through the overridable backKeyPress. It wraps TransactionTask so subclasses
 * can start a request with a result callback and an optional menu marker and error callback.
 * Session and server settings come from application-wide static state and are not held here.
 */
package com.icbc.echannel.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.androidquery.AQuery;
import com.icbc.echannel.activity.init.LoadingActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.application.AppManager;
import com.icbc.echannel.application.ICBCApplication;
import com.icbc.echannel.application.SessionInfo;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.pojo.HttpReqEntity;
import com.icbc.echannel.service.HttpResultCallback;
import com.icbc.echannel.service.ICBCNavigationService;
import com.icbc.echannel.service.MenuMarker;
import com.icbc.echannel.service.SimpleCallback;
import com.icbc.echannel.service.TransactionTask;

public class BaseActivity extends FragmentActivity {
	/**
	 * Same object as this. Kept as a field so listeners and callbacks holding the activity can
	 * reach subclass members; for example, RestoreIconClickListener casts it to MainActivity.
	 */
	public BaseActivity thisActivity;
	public AQuery aQuery;
	public ICBCNavigationService navigationService;
	/**
	 * Holds only the most recently started task; each doAsync call replaces it.
	 */
	private TransactionTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);
		thisActivity = this;
		navigationService = new ICBCNavigationService(this);
		// add ACTIVITY
		// Every addActivity here is paired with removeActivity in onDestroy, so subclasses
		// overriding either method must still call super.
		AppManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.removeActivity(this);
	}

	/********************************************************************************************
	 * UI 公共方法部分
	 ********************************************************************************************/

	// Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// MainActivity gets a "restore default icons" item and every other activity gets "back to
		// main menu"; both items use id 0.
		if (thisActivity instanceof MainActivity) {
			menu.add(0, 0, 0, "恢复默认图标").setOnMenuItemClickListener(new RestoreIconClickListener(this));
		} else {
			menu.add(0, 0, 0, "返回主菜单").setOnMenuItemClickListener(new ReturnHomeClickListener(this));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		try {
			// Returning false keeps the options menu from opening while the loading screen is
			// showing; every other activity allows it.
			if (thisActivity instanceof LoadingActivity) {
				return false;
			}
		} catch (Exception e) {}
		return true;
	}

	// 返回键和返回按钮事件
	public void backKeyPress() {
		thisActivity.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Only the first key-down of a back press calls backKeyPress, because auto-repeat events
		// have a repeat count above 0. Both branches return false after the superclass has seen
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backKeyPress();
			return false;
		}
		return false;
	}

	// 异步处理
	public void doAsync(HttpReqEntity httpReqEntity, MenuMarker menuMarker, HttpResultCallback cb) {
		// The activity is the task's context; this variant passes the menu marker but no error
		// callback.
		asyncTask = new TransactionTask(thisActivity, httpReqEntity, menuMarker, cb, null);
		asyncTask.execute((Void[]) null);
	}

	public void doAsync(HttpReqEntity httpReqEntity, MenuMarker menuMarker, HttpResultCallback cb, SimpleCallback errorCb) {
		asyncTask = new TransactionTask(thisActivity, httpReqEntity, menuMarker, cb, errorCb);
		asyncTask.execute((Void[]) null);
	}
	
	public void doAsync(HttpReqEntity httpReqEntity, HttpResultCallback cb) {
		// Variant with neither a menu marker nor an error callback.
		asyncTask = new TransactionTask(thisActivity, httpReqEntity, null, cb, null);
		asyncTask.execute((Void[]) null);
	}

	// 会话方法
	public SessionInfo getUserSession() {
		return ICBCApplication.getSessionInfo();
	}

	public ServerConfig getConfiguration() {
		return ICBCApplication.getServerConfig();
	}

	// InflateView

	public View inflateView(int resId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root means the layout's root params are not applied against a parent; the caller
		// attaches the view.
		return inflater.inflate(resId, null);
	}

	public AQuery inflateAQueryView(int resId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(resId, null);
		// A local AQuery scoped to the inflated view; the activity-wide aQuery field is left
		// unchanged.
		AQuery aQuery = new AQuery(view);
		return aQuery;
	}
}
