/*
 * Native methods that a page in a WebView calls to reach the app: opening URLs, dialing, closing
 * or redirecting the activity, fetching a URL and handing the body to a page callback, saving a
 * downloaded image, registering and downloading a third-party app, and showing not-supported
 * dialogs. Every action works through the BaseActivity given to the constructor, including its
 * aQuery and navigationService fields. Most failures are caught and printed or shown as a toast
 * instead of being passed back to the page.
 */
package com.icbc.echannel.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.http.DeviceUtil;
import com.icbc.echannel.http.HttpClientFactory;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ApkDownloader;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.service.ICBCAllMenuService.MenuType;
import com.icbc.echannel.view.ICBCDialog;
import com.icbc.echannel.view.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 *  页面JS扩展功能
 */
public class NativeWebViewPortalRequestProxy {
	BaseActivity thisActivity;
	private WebView webView;
	private Handler injectHandler;


	public NativeWebViewPortalRequestProxy(BaseActivity thisActivity,
										   WebView webView, Handler injectHandler) {
		this.thisActivity = thisActivity;
		this.webView = webView;
		this.injectHandler = injectHandler;
	}

	/**
	 * 外部浏览器打开url
	 *
	 * @param url
	 */
	public void browseExternalURL(String url) {

		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			thisActivity.startActivity(intent);
		} catch (Exception e) {
			// Failures such as a URL that no app can open are only printed; the page gets no
			// feedback.
			System.out.println(e);
		}
	}

	/**
	 * 拨打电话
	 *
	 * @param phoneNumber
	 */
	public void callPhoneNumber(String phoneNumber) {
		try {
			Uri uri = Uri.parse("tel:" + phoneNumber);
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			thisActivity.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.showToast(thisActivity, "无法拨打电话");
		}
	}

	public void executeNativeRequest(String jsonData) {
		// Null or empty input is ignored.
		if (jsonData != null && !"".equalsIgnoreCase(jsonData)) {
			// The request is split on '&', e.g. "returnMenu=1&x=y" gives ["returnMenu=1", "x=y"].
			ArrayList<String> requestItems = new ArrayList<String>(
					Arrays.asList(jsonData.split("&")));

			// returnMenu is matched only as the first item, while the later flags may appear at
			// any position; the first matching branch wins.
			if ("returnMenu=1".equals(requestItems.get(0))) {
				// 界面跳转
				thisActivity.setResult(Activity.RESULT_OK); // 设置结果
				thisActivity.finish(); // 结束当前页面

			} else if ("returnMenu=2".equals(requestItems.get(0))) {
				// 界面跳转
				Intent in = new Intent(thisActivity, MainActivity.class);
				thisActivity.startActivity(in);
				thisActivity.finish(); // 结束当前页面

			} else if (requestItems.contains("InjectToApp=1")) {
				ICBCDialog.createGoToMobileBankDialog(
						thisActivity,
						thisActivity.getResources().getString(
								R.string.not_support_tip1)).show();
			} else if (requestItems.contains("enterEReg=1")) {

				// Uses the main menu entry with key "epay" from the service's map and hands it to
				// the activity's navigationService.
				MenuEntity menu = ICBCAllMenuService.getMainMenuById()
						.get("epay");
				thisActivity.navigationService.navigate(menu);
			}
		}

	}

	/**
	 * 把查询到的结果返回给js的callback方法
	 *
	 * @param url
	 * @param callback
	 */
	public void getJsonData(String url, String callback) {
		String result = HttpClientFactory.request(url);
		// 结果作为JS字符串字面量传入；javascript:地址会先被URL解码，故%写作%25
		webView.loadUrl("javascript:" + callback + "(" + JSONObject.toJSONString(result).replace("%", "%25") + ")");
	}



	public void merLogin(String tip) {
		// Shows the same not-supported dialog as the InjectToApp=1 request.
		try {
			ICBCDialog.createGoToMobileBankDialog(
					thisActivity,
					thisActivity.getResources().getString(
							R.string.not_support_tip1)).show();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * 保存图片到相册
	 */
	public void savePicToAlbum(String picUrl) {
		try {
			// The download runs asynchronously; the toast is shown later from the callback.
			thisActivity.aQuery.ajax(picUrl, Bitmap.class, new AjaxCallback<Bitmap>() {
				@SuppressWarnings("static-access")
				@Override
				public void callback(String url, Bitmap object, AjaxStatus status) {
					// Only an HTTP 200 leads to a save attempt; any other status counts as a
					// failure.
					if (status.getCode() == 200) {
						if (DeviceUtil.saveBitmap(object)) {
							ToastUtil.showToast(thisActivity, "图片已保存到相册");
						} else {
							ToastUtil.showToast(thisActivity, "图片保存失败");
						}
					} else {
						ToastUtil.showToast(thisActivity, "图片保存失败");
					}
				}
			});
		} catch (Exception e) {
			System.out.println(e);
			ToastUtil.showToast(thisActivity, "图片保存失败");
		}
	}

	/**
	 * 保存第三方app :浏览器或者控件下载新的app。
	 * @param json
	 */
	public void saveThirdApp(String json) {
		try {
			HashMap<String, String> map = JSONObject.parseObject(json,
					HashMap.class);
			// The id gets a "third_" prefix so it can be looked up among mobile-life menus; a
			// missing id gives "third_null".
			String id = "third_" + map.get("id");
			String appType = map.get("appType");
			String appName = map.get("appName");
			String appIdentifier = map.get("appIdentifier");
			String appUrl = map.get("appUrl");
			String appIconUrl = map.get("appIconUrl");
			// appType "app" (any case) means register and download; any other value opens appUrl
			// as a portal WebView menu.
			if ("app".equalsIgnoreCase(appType)) {
				MenuEntity installedMenu = ICBCAllMenuService
						.findMobileLifeMenu(id);
				// An existing entry is reused; a new one is added to the cache first and then
				// filled in, and saveMenuCache stores the result.
				if (installedMenu == null) {
					installedMenu = new MenuEntity();
					// 添加到用户缓存
					ICBCAllMenuService.addMenu(installedMenu);
				}
				installedMenu.setType("androidthirdapp");
				installedMenu.setIcon(appIconUrl);
				installedMenu.setName(appName);
				installedMenu.setId(id);
				installedMenu.setAppIdentifier(appIdentifier);
				installedMenu.setDownloadURL(appUrl);
				installedMenu.setShow("1");
				ICBCAllMenuService.saveMenuCache();
				// 下载安装apk
				try {
					new ApkDownloader(thisActivity, appName, appIdentifier, appUrl).startDownload();

				} catch (Exception e) {
					System.out.println(e);
					ToastUtil.showToast(thisActivity, "应用信息不完整，启动失败");
				}

			} else {
				MenuEntity menu = new MenuEntity();
				menu.setType(MenuType.portalwebview.toString());
				menu.setParam(appUrl);
				thisActivity.navigationService.navigate(menu);
			}

		} catch (Exception e) {
			System.out.println(e);
		}
	}



	/**
	 * 电商下单：当前不支持，仅提示。
	 */
	public void submitOrder(String invoiceFlag, String invoiceTitle,
							String invoiceTxt, String updateOnFlag, String gotoUserTypeFlag,
							String ecLocation) {
		 // The arguments are not read; the page only gets the second not-supported dialog.
		 ICBCDialog.createGoToMobileBankDialog(thisActivity, thisActivity.getResources().getString(R.string.not_support_tip2)).show();
	}


}
