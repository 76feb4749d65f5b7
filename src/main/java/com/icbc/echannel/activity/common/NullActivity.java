/*
 * Closes itself right after creation. BaseActivity has already registered it with AppManager, and
 * onDestroy then unregisters it.
 */
package com.icbc.echannel.activity.common;

import android.os.Bundle;

import com.icbc.echannel.activity.base.BaseActivity;

public class NullActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
