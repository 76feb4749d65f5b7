/*
 * Turns a push-notification launch into a relaunch of the app through its own URI scheme. It
 * copies five notification extras into a map and logs each, encodes them as a query string, fires
 * an ACTION_VIEW intent for the resulting URI, then finishes. LoadingHandler reads the startType
 * parameter of such a URI.
 */
package com.icbc.echannel.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.http.LogUtil;
import com.icbc.echannel.http.RequestParams;

import java.util.HashMap;

public class NotificationReceiveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Missing extras are stored as null values; how they are encoded is left to
		// RequestParams.buildQueryString.
		HashMap<String, String> params = new HashMap<String, String>();
		
		Intent intent = this.getIntent();
		String notificationId = intent.getStringExtra("notificationId");
		String notificationApiKey = intent.getStringExtra("notificationApiKey");
		String notificationTitle = intent.getStringExtra("notificationTitle");
		String notificationMessage = intent.getStringExtra("notificationMessage");
		String notificationUri = intent.getStringExtra("notificationUri");
		
		params.put("notificationId", notificationId);
		params.put("notificationApiKey", notificationApiKey);
		params.put("notificationTitle", notificationTitle);
		params.put("notificationMessage", notificationMessage);
		params.put("notificationUri", notificationUri);
		
		LogUtil.log("NotificationReceiveActivity",notificationId);
		LogUtil.log("NotificationReceiveActivity",notificationApiKey);
		LogUtil.log("NotificationReceiveActivity",notificationTitle);
		LogUtil.log("NotificationReceiveActivity",notificationMessage);
		LogUtil.log("NotificationReceiveActivity",notificationUri);
		
		String queryString = RequestParams.buildQueryString(params);

		Uri uri = Uri.parse("com.icbc.echannel.androidclient://startType=PUSHNOTIFICATIONRECEIVE&" + queryString);
		Intent relaunchIntent = new Intent(Intent.ACTION_VIEW, uri);
		thisActivity.startActivity(relaunchIntent);
		// Finishing right after starting the relaunch leaves none of this activity's screens in
		// the back stack.
		thisActivity.finish();
	}

}
