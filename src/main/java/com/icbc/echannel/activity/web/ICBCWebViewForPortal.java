/*
 * Hosts a WebView for portal pages opened from an Intent bundle, loading the start address by GET
 * or POST. Navigation stays inside the view only for addresses RequestParams accepts as belonging
 * to the start address's server. onCreate must run initView before initData, because initData
 * issues the first request through mWebView, and onNewIntent reruns initData to load a new bundle
 * into the same view. A loading indicator is revealed when a page starts and hidden when the
 * chrome client sends handler message 96. Network and authentication failures cover the page with
 * a reusable error popup whose button closes the activity, and several native proxy objects are
 * exposed to page JavaScript.
 */
package com.icbc.echannel.activity.web;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.application.Constants;
import com.icbc.echannel.application.Constants.ModeType;
import com.icbc.echannel.http.RequestParams;
import com.icbc.echannel.pojo.MenuEntity;

import java.util.HashMap;

public class ICBCWebViewForPortal extends BaseActivity {
	public enum RequestType {
		get, post
	};

	// 当前请求地址
	String actionUrl = "";

	// 本页面打开时的地址
	private String homeUrl = "";

	private NativeWebViewCommonProxy androidNativeProxy;

	/**
	 * Its GPS is closed in onPause, so initView must have created it before the activity can
	 * pause.
	 */
	private NativeWebViewMapProxy nativeMapProxy;

	private NativeWebViewPortalRequestProxy portalWebViewRequestProxy;

	/**
	 * Read from the bundle, and anything other than get, including a missing value, is sent as
	 * POST.
	 */
	private RequestType requestMethod;

	/**
	 * Chooses the back-key behaviour: history navigation when true, the page's returnButtonClick
	 * script when false.
	 */
	private boolean isMer; // 商城标志
	
	public MenuEntity merMenu;

	private LinearLayout mLoadingIndicator; // 加载图标

	WebView mWebView;

	/**
	 * Created on the first error and reused afterwards, with only its message text changing.
	 */
	private PopupWindow errorPopupWindow;

	/**
	 * OverWritten WebViewClient
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView webview, String sourceURL) {
			super.onPageFinished(webview, sourceURL);
		}

		/**
		 * 页面开始加载
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Keeps actionUrl on the page that is actually loading. The indicator shown here stays
			// until the chrome client reports 100 percent.
			actionUrl = url;
			showIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showErrorPanel(getString(R.string.network_failed_msg));
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			showErrorPanel(getString(R.string.network_failed_msg));
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {

			if (Constants.mode == ModeType.Test) {
				handler.proceed();

			} else {
				showErrorPanel(getString(R.string.ssl_failed_msg));
			}
		}

		@Override
		/**
		 * 拦截用户操作
		 * 1.mailto：不处理；
		 * 2.tel：不处理；
		 * 3.服务器或本页所在主机以外的地址：在外部浏览器中打开；
		 * 4.其他的请求，控制在WebView中加载
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every branch returns true, so the WebView never navigates on its own. In-server
			// links are loaded again through webViewSendRequest, whose loadUrl re-enters
			// onPageStarted.
			if (url.startsWith("mailto:")) {

			} else if (url.startsWith("tel:")) {

			} else if (!RequestParams.isServerUrl(url, homeUrl)) {
				portalWebViewRequestProxy.browseExternalURL(url);
			} else {
				actionUrl = url;
				webViewSendRequest();
			}
			return true;
		}
	};

	
	/**
	 * Handler for webview
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// The chrome client sends 96 when a page completes, and the proxies built in initView
			// also hold this handler. Code 98 clears the cache including disk files, and other
			// codes are ignored.
			switch (msg.what) {

			// 刷新成功，隐藏加载图标
			case 96:
				hideIndicator();
				break;

			// 显示加载图标
			case 97:
				showIndicator();
				break;

			// 清除页面缓存
			case 98:
				mWebView.clearCache(true);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Given only to the portal request proxy, and its handleMessage adds nothing beyond the base
	 * Handler.
	 */
	private Handler injectHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * 隐藏加载图标
	 */
	final void hideIndicator() {
		// Hiding the indicator also re-enables the back key, which onKeyDown ignores while the
		// indicator is visible.
		mLoadingIndicator.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The intent must carry a Bundle under "bundle", since actionUrl, isMer, merMenu,
		// requestMethod and postData are all read from it.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		actionUrl = bundle.getString("actionUrl");
		isMer = bundle.getBoolean("isMer", false);
		merMenu = (MenuEntity) bundle.getSerializable("merMenu");
		requestMethod = (RequestType) bundle.getSerializable("requestMethod");

		if (requestMethod == RequestType.get) {
			// Only the GET path normalizes the address before loading, while POST uses actionUrl
			// as given.
			actionUrl = RequestParams.normalizeUrl(actionUrl);
			webViewSendRequest();
		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, String> postData = (HashMap<String, String>) bundle.getSerializable("postData");
			webViewSendRequest(postData);
		}
		// For GET this holds the normalized address, and shouldOverrideUrlLoading checks links
		// against it.
		homeUrl = actionUrl;
	}

	/**
	 * 界面控件初始化
	 */
	private void initView() {

		mWebView = (WebView) findViewById(R.id.WebViewCore);
		mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);

		// 客户端（本地）处理javascript请求
		ICBCWebChromeClient webChromeClient = new ICBCWebChromeClient(this, handler);
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(webViewClient);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		settings.setSavePassword(false); // 不保存密码

		settings.setSaveFormData(false); // 不保存表单
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);// 普通排版
		settings.setAppCacheEnabled(true);// 支持应用缓存
		settings.setDatabaseEnabled(true);// 开启数据库存储
		settings.setDomStorageEnabled(true);// 开启DOM storage

		settings.setGeolocationEnabled(true); // 启用地理定位
		settings.setGeolocationDatabasePath(this.getDir("database", Context.MODE_PRIVATE).getPath()); // 设置定位的数据库路径
		// 设置可以访问文件
		settings.setAllowFileAccess(true);
		settings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小（8M）
		// 设置浏览器UserAgent
		settings.setUserAgentString("SampleAndroidBS SamplePortal SampleEChannel 1.0.0.0 " + settings.getUserAgentString());

		// JS回调本地处理事件：原生插件网页注入
		androidNativeProxy = new NativeWebViewCommonProxy(this, handler);
		nativeMapProxy = new NativeWebViewMapProxy(this, this.mWebView, handler);
		portalWebViewRequestProxy = new NativeWebViewPortalRequestProxy(this, this.mWebView, injectHandler);
		NativeWebViewDatePickerProxy datePickerProxy = new NativeWebViewDatePickerProxy(thisActivity, this.mWebView);

		// The second argument is the global name by which page scripts reach each proxy, for
		// example window.Native.
		this.mWebView.addJavascriptInterface(androidNativeProxy, "Native");
		this.mWebView.addJavascriptInterface(nativeMapProxy, "NativeMap");
		this.mWebView.addJavascriptInterface(portalWebViewRequestProxy, "PortalRequestService");
		this.mWebView.addJavascriptInterface(datePickerProxy, "DatePickerRequestService");
	}

	final void showErrorPanel(String infoText) {
		// Any failure, such as the content view having no child yet, is swallowed so that showing
		// an error never crashes the activity.
		try {
			Rect frame = new Rect();
			// The popup takes the measured height of the content's first child and is placed at
			// the top of the visible display frame, below the status bar, so it covers the page
			// area.
			ViewGroup v = (ViewGroup) thisActivity.findViewById(android.R.id.content);
			View myView = v.getChildAt(0);

			// 如果弹出窗口对象为空，则新建一个
			if (errorPopupWindow == null) {
				// 新建contentView
				LinearLayout layout = (LinearLayout) this.inflateView(R.layout.view_error);
				AQuery aq = new AQuery(layout);
				aq.id(R.id.returnButton).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						thisActivity.finish();
					}
				});

				// The final true makes the popup focusable so it receives touch and key input
				// while shown, and FILL_PARENT makes it span the full width.
				errorPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, myView.getMeasuredHeight(), true);

				errorPopupWindow.setOutsideTouchable(true);
			}
			new AQuery(errorPopupWindow.getContentView()).id(R.id.infoTextView).text(infoText);

			thisActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

			errorPopupWindow.showAtLocation(myView, Gravity.TOP | Gravity.LEFT, 0, frame.top);

		} catch (Exception e) {
		}
	}

	/**
	 * 显示加载图标
	 */
	final void showIndicator() {
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * 发送GET请求
	 */
	final void webViewSendRequest() {
		// Loads whatever actionUrl holds, so callers must set actionUrl first. The indicator
		// appears once onPageStarted fires.
		mWebView.loadUrl(actionUrl);
	}

	/**
	 * 发送POST请求
	 * @param postData
	 */
	private void webViewSendRequest(HashMap<String, String> postData) {
		mLoadingIndicator.setVisibility(View.VISIBLE);
		// Strips every whitespace character from the built query string, so a value such as "1 2"
		// is sent as "12". The bytes use the platform's default charset.
		String postBody = RequestParams.buildQueryString(postData).replaceAll("[\\r\\n\\t\\s]+", "");
		mWebView.postUrl(actionUrl, postBody.getBytes());
	}

	/**
	 * 返回WebView实例
	 */
	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// No need to handle it.
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up WebViewCore and LoadingIndicator.
		setContentView(R.layout.web_view_portal);

		// 初始化界面
		initView();
		// 初始化数据
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 响应返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
				if (isMer) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						finish();
					}
				} else {
					// Hands the back press to the page's own returnButtonClick function, so the
					// page decides what back does.
					mWebView.loadUrl("javascript:returnButtonClick()");
				}
			}
			return false;
		}
		else if (Constants.mode == ModeType.Test && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& event.getRepeatCount() == 0) {
			// release版本不开放此功能
			// 获取页面dom结构
			mWebView.loadUrl("javascript:alert1(jQuery('body').html())");
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that initData reads the new intent's bundle rather than the one
		// that started the activity.
		setIntent(intent);
		initData();
	}

	@Override
	protected void onPause() {
		// The map proxy's GPS is closed every time the activity leaves the foreground.
		super.onPause();
		
		// 释放资源
		nativeMapProxy.closeGPS();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
