/*
 * Turns a MenuEntity into a screen change, dispatching on its menu type to a sub-menu screen, a
 * named Activity, an APK download, a web view or a dialog. Each instance wraps one BaseActivity,
 * which starts the activities and shows the dialogs and toasts. openWithParents records a menu and
 * its parent on a static back stack shared by all instances and then opens MainActivity. goBack
 * pops that stack and navigates to the popped entry, resolving parents through
 * ICBCAllMenuService's main-menu and sub-menu maps.
 */
package com.icbc.echannel.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.activity.main.SubMenuActivity;
import com.icbc.echannel.activity.web.ICBCWebViewForPortal;
import com.icbc.echannel.activity.web.ICBCWebViewForPortal.RequestType;
import com.icbc.echannel.activity.web.ICBCWebViewForPortalTrade;
import com.icbc.echannel.activity.web.ICBCWebViewToExternal;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.view.ICBCDialog;
import com.icbc.echannel.view.ToastUtil;

import java.util.HashMap;
import java.util.Stack;

/**
 * 导航服务
 * 
 */
public final class ICBCNavigationService {

	/**
	 * Static, so it outlives the instance that filled it; null until openWithParents receives a
	 * non-null menu.
	 */
	private static Stack<MenuEntity> backStack;

	public enum EnterType {
		MainMenu, SubMenu,
	}

	private BaseActivity activity;

	/**
	 * 实例化导航服务
	 * 
	 * @param activity
	 *            该项目中的类，该类为类似于Activity基类
	 */
	public ICBCNavigationService(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 启动子菜单
	 * 
	 * @param menuId
	 *            菜单id
	 * @param menuType
	 *            菜单类型
	 */
	private void startSubMenu(String menuId,
			ICBCAllMenuService.MenuType menuType) {
		// The submenu case passes the menu's param as the id, and mobilelifesubmenu passes its
		// picNo.
		Intent intent = new Intent(this.activity, SubMenuActivity.class);
		intent.putExtra("submenuId", menuId);
		intent.putExtra("submenuType", menuType);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * 返回上一个页面
	 */
	public final void goBack() {
		// A null or empty stack does nothing. After openWithParents the parent is popped first,
		// then the original menu.
		boolean success = backStack != null && backStack.size() > 0;
		if (success) {
			MenuEntity parentMenu = backStack.pop();
			this.navigate(parentMenu);
		}
	}

	/**
	 * 页面跳转
	 * 
	 * @param menu
	 *            菜单实体
	 */
	public final void navigate(MenuEntity menu) {
		ICBCAllMenuService.MenuType menuType = menu.getEnumType();
		String param = menu.getParam();

		switch (menuType) {
		case submenu:
			startSubMenu(param, ICBCAllMenuService.MenuType.submenu);
			break;

		case nativeobject: {
			try {
				// The param is split on "|", and its first field picks the action. For "selfreg",
				// fields 1 and 2 fill the identifier and URL positions used by the lanuchapp case,
				// and field 3 is a URI to view when the app is installed. Missing fields throw,
				// which is caught below and shown as a toast.
				String[] split = menu.getParam().split("\\|");
				String whiteCtrl = split[0];

				if (whiteCtrl.equals("selfreg")) {
					if (!ApkDownloader.isInstalled(this.activity, split[1])) {
						ApkDownloader downloader = new ApkDownloader(
								this.activity, "手机银行", split[1], split[2],
								"temp.apk");
						downloader.start();
					} else {
						Uri uri = Uri.parse(split[3]);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						this.activity.startActivity(intent);
					}
				} else if (whiteCtrl.equals("update")) {
					// initClient sets this flag by comparing the server version code with the
					// installed one.
					if (AppUpdateChecker.updateAvailable) {
						AppUpdateChecker checker = new AppUpdateChecker(
								this.activity, new Handler());
						checker.showUpdateDialog();
					} else {
						ICBCDialog.createAlertDialog(activity, "目前已是最新版本。")
								.show();
					}
				} else {
					try {
						// Any other first field makes the whole param a fully qualified Activity
						// class name; a param without "|" splits into a single field equal to
						// itself. Class-loading failures are only printed, so no toast appears.
						Class<?> classType = Class.forName(menu.getParam());
						Intent intent = new Intent(this.activity, classType);
						intent.putExtra("menu", menu);
						this.activity.startActivity(intent);
						this.activity.overridePendingTransition(
								R.anim.fade_in, R.anim.fade_out);
					} catch (Exception ex) {
						System.out.println(ex);
					}
					break;
				}
			} catch (Exception ee) {
				ToastUtil.showToast(this.activity, "应用信息不完整，启动失败");
			}
			break;
		}

		case lanuchapp:
		case androidthirdapp:
			try {
				// A non-empty apkURL takes priority and uses the constructor with "temp.apk";
				// otherwise downloadURL is used, and if both are empty nothing happens.
				if (!menu.getApkURL().equals("")) {
					ApkDownloader downloader = new ApkDownloader(
							this.activity, menu.getName(),
							menu.getAppIdentifier(), menu.getApkURL(),
							"temp.apk");
					downloader.start();
				} else {
					if (!menu.getDownloadURL().equals("")) {
						ApkDownloader downloader = new ApkDownloader(
								this.activity, menu.getName(),
								menu.getAppIdentifier(), menu.getDownloadURL());
						downloader.start();
					}
				}

			} catch (Exception e) {
				System.out.println(e);
				ToastUtil.showToast(this.activity, "应用信息不完整，启动失败");
			}
			break;
		case portalwebview:
			// Opens the portal page at param with GET and isMer false; the settings go inside a
			// Bundle under "bundle".
			Bundle bundle = new Bundle();
			bundle.putString("actionUrl", menu.getParam());
			bundle.putBoolean("isMer", false);
			bundle.putSerializable("requestMethod", RequestType.get);
			Intent intent = new Intent(this.activity, ICBCWebViewForPortal.class);
			intent.putExtra("bundle", bundle);
			this.activity.startActivity(intent);
			this.activity.overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
			break;
		case portaltradewebview:
			// A null param does nothing. Otherwise the establish-session URL is opened with param
			// as the "request" value.
			if (param != null) {
				Intent portalIntent = new Intent(this.activity,
						ICBCWebViewForPortalTrade.class);
				Bundle portalBundle = new Bundle();
				portalBundle.putString("actionUrl", ServerConfig.getInstance()
						.getEstablishSessionUrl());
				portalBundle.putString("request", param);
				portalIntent.putExtra("bundle", portalBundle);
				this.activity.startActivity(portalIntent);
				this.activity.overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			}
			break;
		case mobilelifesubmenu:
			startSubMenu(menu.getPicNo(),
					ICBCAllMenuService.MenuType.mobilelifesubmenu);
			break;
		case mobilelife: {
			// Checks run in order: openFlag "0" shows a not-yet-open dialog, and a login-required
			// menu with non-empty transData shows the go-to-mobile-bank dialog. Only otherwise is
			// the merchant URL posted with the area name.
			if (menu.getOpenFlag().equals("0")) {
				ICBCDialog.createAlertDialog(activity, "暂未开通，敬请期待。")
						.show();
			} else if (menu.isNeedLogin() && !menu.getTransData().equals("")) {
				ICBCDialog.createGoToMobileBankDialog(activity,
						activity.getResources().getString(R.string.not_support_tip1)).show();
			} else {
				Bundle mobilelifeBundle = new Bundle();
				mobilelifeBundle.putString("actionUrl", menu.getMerURL());
				mobilelifeBundle.putBoolean("isMer", true);
				mobilelifeBundle.putSerializable("merMenu", menu);
				mobilelifeBundle.putSerializable("requestMethod",
						RequestType.post);
				HashMap<String, String> postData = new HashMap<String, String>();
				postData.put("areaName", this.activity.getConfiguration().getLocalArea());
				mobilelifeBundle.putSerializable("postData", postData);
				Intent mobilelifeIntent = new Intent(this.activity,
						ICBCWebViewForPortal.class);
				// SINGLE_TOP reuses the portal screen if it is already on top instead of stacking
				// a second one.
				mobilelifeIntent
						.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mobilelifeIntent.putExtra("bundle", mobilelifeBundle);
				this.activity.startActivity(mobilelifeIntent);
				this.activity.overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			}

			break;
		}

		case externalwebview: {
			Intent webtoexternalIntent = new Intent(this.activity,
					ICBCWebViewToExternal.class);
			webtoexternalIntent.putExtra("url", menu.getParam());
			this.activity.startActivity(webtoexternalIntent);
			this.activity.overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
			break;
		}

		case addmore: {
			Bundle addmoreBundle = new Bundle();
			// Opened the same way as portalwebview, with a GET to param.
			addmoreBundle.putString("actionUrl", menu.getParam());
			addmoreBundle.putBoolean("isMer", false);

			addmoreBundle.putSerializable("requestMethod", RequestType.get);
			Intent addmoreIntent = new Intent(this.activity,
					ICBCWebViewForPortal.class);
			addmoreIntent.putExtra("bundle", addmoreBundle);
			this.activity.startActivity(addmoreIntent);
			this.activity.overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
			break;
		}
	}

	/**
	 * 根据上级菜单跳转
	 * 
	 * @param menu
	 *            菜单
	 */
	public final void openWithParents(MenuEntity menu) {
		// A null menu is ignored. Each call replaces the stack, so it only ever holds the latest
		// menu and at most one parent.
		if (menu != null) {
			backStack = new Stack<MenuEntity>();
			backStack.add(menu);

			// 获取上级菜单
			String parentId = menu.getParentId();
			MenuEntity parent = null;

			// A "mainmenu_" prefix is stripped through the first underscore, so "mainmenu_12"
			// becomes "12", looked up among main menus only. Any other parentId first matches a
			// submenu by param, then a main menu by id.
			if (parentId.startsWith("mainmenu_")) {
				parentId = parentId
						.substring(parentId.indexOf("_") + 1);
				parent = ICBCAllMenuService.getMainMenuById().get(parentId);
			} else {
				parent = ICBCAllMenuService.findSubMenuByParam(parentId);
				if (parent == null) {
					parent = ICBCAllMenuService.getMainMenuById().get(parentId);
				}
			}
			if (parent != null) {
				backStack.add(parent);
			}
			// MainActivity starts without extras; the recorded stack is used only through goBack.
			this.activity.startActivity(new Intent(this.activity,
					MainActivity.class));
		}
	}
}
