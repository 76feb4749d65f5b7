/*
 * Shows one message's date and full text, passed as the "date" and "content" extras, and returns
 * RESULT_OK when the user leaves through either the back key or the return button.
 */
package com.icbc.echannel.activity.bankmessage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;

/**
 * 短信通知详细界面
 **/
public class BankMessageDetailActivity extends BaseActivity {
	private TextView dateText;
	private TextView contentText;
	private Button returnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankmessage_detail);

		dateText = (TextView) findViewById(R.id.MsgDate);
		// Stored dates are formatted over two lines; the newline is replaced by a space so the
		// date fits after the label on one line.
		dateText.setText("日期：" + getIntent().getStringExtra("date").replaceAll("\n", " "));

		contentText = (TextView) findViewById(R.id.MsgContent);
		contentText.setText(getIntent().getStringExtra("content"));

		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(this.backClickListener);
	}

	@Override
	public void backKeyPress() {
		this.setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Initialised with the instance, before onCreate runs, so it is ready when it is attached to
	 * the return button.
	 */
	private View.OnClickListener backClickListener = new BankMessageDetailClickListener(this);
}
