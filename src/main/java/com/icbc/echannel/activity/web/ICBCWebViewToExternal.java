/*
 * Shows the URL passed in the url extra in a WebView with zoom, storage and form saving enabled,
 * and keeps every followed link in the same WebView. Back walks the WebView history and finishes
 * the activity when there is none; the return button finishes it at once.
 */
package com.icbc.echannel.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;

public class ICBCWebViewToExternal extends BaseActivity{
	private WebView mWebView;
	private Button returnButton;
	/**
	 * Must run after setContentView. The chrome client gets a new Handler of its own, not shared
	 * with any other activity.
	 */
	private void init(){
		//UI
		mWebView=(WebView)this.findViewById(R.id.WebViewCore2);
		returnButton=(Button)this.findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ICBCWebViewToExternal.this.finish();
			}
		});
		WebChromeClient contentWebChromeClient=new ICBCWebChromeClient(this,new Handler());
		mWebView.setWebChromeClient(contentWebChromeClient);
		mWebView.setWebViewClient(webViewClient); //添加webViewClient监听页面加载完成.
		WebSettings settings=mWebView.getSettings();
		settings.setJavaScriptEnabled(true);  //激活JS
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setSupportZoom(true);
		settings.setSupportMultipleWindows(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUserAgentString("ExampleAndroidBS ExampleChannel 1.0.0.0 "+settings.getUserAgentString());
	};
	/**
	 * Mail and tel links are dropped. Every other link, other hosts included, loads in place
	 * through a plain GET, without the POST handling used by the portal view.
	 */
	private WebViewClient webViewClient =new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		     //如果url以这两个开头则不在WebView中加载
		      if (url.startsWith("mailto:") || url.startsWith("tel:")) 
		      {
		         return true; 
		      }
		     webViewSendRequest(url);
		     return true;
		     }
	};
	final void webViewSendRequest(String request){
		mWebView.loadUrl(request);
	};
	public WebView getWebView() {
		return mWebView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_view_external);
		init();
		Intent intent = this.getIntent();
		// The url extra is the only source of the first page.
		String url=intent.getStringExtra("url");
		webViewSendRequest(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false; 
		// Only the first event of a held key acts, so holding Back does not skip through several
		// history entries.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				this.finish();
			}
		}
		return result;
	}
	
}
