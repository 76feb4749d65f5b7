/*
 * Shows one menu entry's tips. The title and HTML text arrive as the strTitle and strTips extras
 * from SubMenuTipsOpenClick, and the return button goes through backKeyPress, which sets RESULT_OK
 * and finishes.
 */
package com.icbc.echannel.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;

/**
 * 子菜单温馨提示页
 *
 */
public class SubMenuTipsActivity extends BaseActivity {
	
	private TextView titleView;
	private WebView tipsView;
	private Button returnButton;
	
	private View.OnClickListener returnClickListener = new SubMenuTipsBackClick(this);
	
	@Override
	public void backKeyPress() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu_tips_detail);
		
		titleView = (TextView) findViewById(R.id.MenuTipsTitle);
		// The title is the entry name passed by the opener.
		titleView.setText(getIntent().getStringExtra("strTitle"));
		
		tipsView = (WebView) findViewById(R.id.MenuTipsWebView);
		// The tips string is rendered as HTML in UTF-8 with no base URL.
		tipsView.loadDataWithBaseURL(null, getIntent().getStringExtra("strTips"), "text/html", "utf-8", null);
		
		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnClickListener);
	}

}
