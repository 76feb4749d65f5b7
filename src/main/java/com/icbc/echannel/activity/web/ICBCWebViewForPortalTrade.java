/*
 * Hosts a server-driven page in a WebView and turns every navigation into a form POST: a followed
 * link or a page's RequestService.execute call ends in webViewSendRequest, which posts the query
 * to actionUrl. actionUrl is shared state. Link handling and onCreate set it directly on the UI
 * thread, while script calls carry it in a Message that the handler copies in before posting. The
 * Native proxy reaches this activity only through that handler, whose codes 92, 96, 97 and 98
 * navigate to a menu, hide or show the loading indicator, or clear the cache.
 */
package com.icbc.echannel.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.activity.common.ErrorActivity;
import com.icbc.echannel.application.Constants;
import com.icbc.echannel.http.MultiValueMap;
import com.icbc.echannel.http.RequestParams;
import com.icbc.echannel.pojo.MenuEntity;

import org.apache.http.util.EncodingUtils;

public class ICBCWebViewForPortalTrade extends BaseActivity {
/**
 * Every error type gets the same portal_failed code and a message chosen by type; anything other
 * than SessionError or SSlError, null included, gets the network message. The activity then
 * finishes, so Back does not return to the failed page.
 */
final void errorForward(final WebViewErrorType errorType){
	Intent intent =new Intent(this,ErrorActivity.class);
	if(errorType==WebViewErrorType.SessionError){
		intent.putExtra("errorCode", this.getString(R.string.portal_failed));
		intent.putExtra("errorMessage", this.getString(R.string.session_failed_msg));
	}else if(errorType==WebViewErrorType.SSlError)
	{
		intent.putExtra("errorCode", this.getString(R.string.portal_failed));
		intent.putExtra("errorMessage", this.getString(R.string.ssl_failed_msg));
	}else if(errorType==WebViewErrorType.NetworkError)
	{
		intent.putExtra("errorCode", this.getString(R.string.portal_failed));
		intent.putExtra("errorMessage", this.getString(R.string.network_failed_msg));
	}else
	{
		intent.putExtra("errorCode", this.getString(R.string.portal_failed));
		intent.putExtra("errorMessage", this.getString(R.string.network_failed_msg));
	}
	
	startActivity(intent);
	this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	finish();
	
}
public enum WebViewErrorType{
		SessionError,SSlError,NetworkError;
	}
final void hideIndicator() {
		mLoadingIndicator.setVisibility(View.GONE);
	}
/**
 * Must run after setContentView, because it looks up views by id. Page scripts reach the three
 * interfaces by the names RequestService, Native and androidNativeProxy, so renaming any of them
 * breaks those calls.
 */
private void init() {
		// UI
		mWebView = (WebView) this.findViewById(R.id.WebViewCore);
		mLoadingIndicator = (LinearLayout) findViewById(R.id.LoadingIndicator);
		WebChromeClient contentWebChromeClient = new ICBCWebChromeClient(this, handler);
		mWebView.setWebChromeClient(contentWebChromeClient);
		mWebView.setWebViewClient(webViewClient); // 添加webViewClient监听页面加载完成.
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true); // 激活JS
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSavePassword(false); // 不记住密码
		settings.setSaveFormData(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// A fixed prefix is put in front of the stock user agent, so the server still sees both
		// parts.
		settings.setUserAgentString("ExampleAndroidBS ExampleChannel 1.0.0.0 "
				+ settings.getUserAgentString());
		NativeWebViewCommonProxy commonProxy = new NativeWebViewCommonProxy(this, handler);
		WebViewRequestService requestService = new WebViewRequestService(handler);
		NativeWebViewDatePickerProxy datePickerProxy = new NativeWebViewDatePickerProxy(thisActivity, mWebView);
		mWebView.addJavascriptInterface(requestService, "RequestService");
		mWebView.addJavascriptInterface(commonProxy, "Native");
		mWebView.addJavascriptInterface(datePickerProxy, "androidNativeProxy");
	}
	final void showIndicator() {
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}
	/**
	 * The indicator is shown when a page starts but never hidden when it finishes; hiding it
	 * depends on the page calling Native.hideIndicator, which sends code 96.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		// When finish loading page
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		// When page started
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showIndicator();
		}
		// Received error
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			errorForward(WebViewErrorType.NetworkError);
		}
		// Received HttpAuth
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			errorForward(WebViewErrorType.NetworkError);
		}
		// Received SslError
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if(Constants.mode==Constants.ModeType.Test){
				handler.proceed();
			}else{
				errorForward(WebViewErrorType.SSlError);
			}
		}
		// Every link is handled here and never loaded directly. Mail and tel links are dropped,
		// links outside Constants.serverUrl open in an external app, and links to the server
		// become a POST.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto and tel links are not loaded.
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {
				return true;
			}
			// other sites open in the browser, without the page's native interfaces
			if (!RequestParams.isServerUrl(url, Constants.serverUrl)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			actionUrl = url; // keep an global value of action url.
			String request = "";
			// Without a query, the whole url becomes actionUrl and an empty body is posted. The
			// split needs indexOf > 0, so a url that starts with ? is not split.
			if (url.indexOf("?") > 0) {
				String[] urls = url.split("\\?");
				actionUrl = urls[0];
				MultiValueMap<String, String> queryMap = RequestParams.parseParams(urls[1]);
				// Removing before adding leaves a single NativeFlag value. For example,
				// a.do?x=1&NativeFlag=1&backAnim=2 sets actionUrl to a.do and posts x=1 with
				// NativeFlag=1; any other NativeFlag value, or none at all, becomes 0.
				if (queryMap.containsKey("NativeFlag")) {//if the key NativeFlag exists in queryMap
					if ("1".equals(queryMap.getFirst("NativeFlag"))) {
						queryMap.remove("NativeFlag");
						queryMap.add("NativeFlag", "1");
					} else {
						queryMap.remove("NativeFlag");
						queryMap.add("NativeFlag", "0");
					}
				} else {
					queryMap.add("NativeFlag", "0");
				}
				if (queryMap.containsKey("backAnim")) {
					queryMap.remove("backAnim");
				}
				request = RequestParams.buildQueryString(queryMap);
			}
			webViewSendRequest(request); // send the request to server.
			return true;
		}
	};
	String actionUrl = "";
	/**
	 * Its methods are called from page scripts off the UI thread, so execute passes the request to
	 * the handler instead of touching the WebView itself.
	 */
	class WebViewRequestService {
		Handler handler;
		public WebViewRequestService(Handler handler) {
			this.handler = handler;
		}
		/**
		 * Normalizes the query the same way as link handling but always forces NativeFlag to 0.
		 * Message.obtain leaves what at 0, so the message falls into the handler's default branch.
		 */
		public void execute(String actionUrl, String request) {
			MultiValueMap<String, String> queryMap = RequestParams.parseParams(request);
			if (queryMap.containsKey("NativeFlag")) {
				queryMap.remove("NativeFlag");
			}
			queryMap.add("NativeFlag", "0"); // requests from the page always carry NativeFlag=0
			if (queryMap.containsKey("backAnim")) {
				queryMap.remove("backAnim");
			}
			Message msg = Message.obtain();
			msg.obj = RequestParams.buildQueryString(queryMap);
			// the address goes with the request: the UI thread sets it when it posts
			msg.getData().putString("actionUrl", actionUrl);
			handler.sendMessage(msg);
		}
		public void executeToExternal(final String url, final String returnType){
			//打开外部浏览器
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			ICBCWebViewForPortalTrade.this.startActivity(it);
			if("true".equals(returnType)){
				//要回收这个activity
				ICBCWebViewForPortalTrade.this.finish();
			}
		}
	}
	/**
	 * Codes 92, 96, 97 and 98 come from NativeWebViewCommonProxy. Every other code is treated as a
	 * request to post.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MenuEntity menu = null;
			switch (msg.what) {
			case 92:
				menu = (MenuEntity) msg.obj;
				thisActivity.navigationService.navigate(menu);
				break;
			case 97:
				showIndicator();
				break;
			case 96:
				hideIndicator();
				break;
			case 98:
				mWebView.clearCache(true);
				break;
			default:
				// The address is copied in here on the UI thread, so each queued request is posted
				// to the address it was sent with.
				actionUrl = msg.getData().getString("actionUrl");
				webViewSendRequest((String) msg.obj);
			}
		}
	};
	/**
	 * Any address not containing http gets Constants.serverUrl prepended; for example login.do
	 * becomes serverUrl followed by login.do. Runs of CR, LF and tab are removed from the body
	 * before it is posted.
	 */
	final void webViewSendRequest(String request) {
		if(actionUrl.indexOf("http")<0) {
		  	actionUrl =Constants.serverUrl+actionUrl;
		}
		String reg="[\\r\\n\\t]+";
		request=request.replaceAll(reg, "");
		mWebView.postUrl(actionUrl,EncodingUtils.getBytes(request, "BASE64"));
	};
	WebView mWebView;
	public WebView getWebView() {
		return mWebView;
	}
	private LinearLayout mLoadingIndicator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_view_noanim);
		init();
		// The launching intent must carry a bundle named bundle holding request and actionUrl.
		// Unlike link requests, this first request keeps its NativeFlag and backAnim as given.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		String request = bundle.getString("request");
		actionUrl = bundle.getString("actionUrl");
		MultiValueMap<String, String> queryMap = RequestParams.parseParams(request);
		request = RequestParams.buildQueryString(queryMap);
		webViewSendRequest(request);
	}
	/**
	 * Back is passed to the page's returnButtonClick, and only while the indicator is hidden, so
	 * Back does nothing while a page loads. In test mode, a single volume-down press runs the
	 * page's alert1 on the body HTML.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
				mWebView.loadUrl("javascript:returnButtonClick()");
			}
		}else if(Constants.mode==Constants.ModeType.Test){
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0){
				mWebView.loadUrl("javascript:alert1(jQuery('body').html())");
				result = true;
			}
		}
		
		return result;
	}
}
