/*
 * Shows an error screen built from the "errorCode" and "errorMessage" intent extras, with a
 * reminder image for recognised codes. The code is compared with string resources to set
 * errorType. backKeyPress, reached from both the back key and the return button, uses that type to
 * choose between going to MainActivity and finishing with RESULT_OK for the caller.
 */
package com.icbc.echannel.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.activity.main.MainActivity;

public class ErrorActivity extends BaseActivity {

	/**
	 * 0 means the code was not recognised; set in onCreate and read in backKeyPress.
	 */
	private int errorType = 0;

	private View.OnClickListener returnClickListener = new ErrorReturnClickListener(
			this);

	@Override
	public void backKeyPress() {
		// Types 1 to 6 all open MainActivity and then finish; for example, a session-timeout code
		// gives type 1 and returns home. Any other value, including 0, finishes with RESULT_OK for
		// whoever started this screen.
		if (errorType == 1) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorType == 2) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorType == 3) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorType == 4) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorType == 5) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (errorType == 6) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_error);
		TextView errorCodeTextView = (TextView) this
				.findViewById(R.id.error_code);
		TextView errorMessageTextView = (TextView) this
				.findViewById(R.id.error_msg);
		ImageView errorImageView = (ImageView) this
				.findViewById(R.id.ErrorImageView);

		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, replacing this default. The equals
		// checks below cope with null because the resource string is the receiver.
		String errorCode = "";
		try {
			errorCode = intent.getStringExtra("errorCode");
		} catch (Exception e) {
		}
		String errorMessage = "";
		try {
			errorMessage = intent.getStringExtra("errorMessage");
		} catch (Exception e) {
		}

		// These are independent ifs, not else-ifs, so if two resources held the same text the
		// later check would set the type.
		if (getString(R.string.session_timeout).equals(errorCode)) {
			// 会话超时错误
			errorType = 1;
			errorImageView.setBackgroundResource(R.drawable.remind);
		}

		if (getString(R.string.network_failed).equals(errorCode)) {

			// 网络错误
			errorType = 2;
			errorImageView.setBackgroundResource(R.drawable.remind);
		}
		if (getString(R.string.session_failed).equals(errorCode)) {
			// 会话失败
			errorType = 3;
			errorImageView.setBackgroundResource(R.drawable.remind);
		}
		if (getString(R.string.ssl_failed).equals(errorCode)) {
			// SSL错误
			errorType = 4;
			errorImageView.setBackgroundResource(R.drawable.remind);
		}
		if (getString(R.string.portal_failed).equals(errorCode)) {
			// portal错误
			errorType = 6;
			errorImageView.setBackgroundResource(R.drawable.remind);
		}

		// Shows the raw code and message as received; either may be null when its extra was
		// absent.
		errorCodeTextView.setText(errorCode);
		errorMessageTextView.setText(errorMessage);

		Button returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(returnClickListener);
	}

}
