package com.icbc.echannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.icbc.echannel.activity.init.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherShowsVersionAndTestServerChoice() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup().get();
		TextView version = (TextView) loading.findViewById(R.id.version_txt);
		assertTrue(version.getText().toString().startsWith("仅供内部测试使用："));

		AlertDialog dialog = waitForDialog(0);
		ListView list = dialog.getListView();
		String[] servers = loading.getResources().getStringArray(R.array.TestServerIP);
		assertEquals(servers.length, list.getAdapter().getCount());
		for (int i = 0; i < servers.length; i++) {
			assertEquals(servers[i], list.getAdapter().getItem(i));
		}
		for (int i = 1; i < servers.length; i++) {
			assertTrue(servers[i], servers[i].matches("http://(127\\.0\\.0\\.1|localhost)(:\\d+)?"));
		}
		// a launch address without a startType starts as the launcher does
		dialog.dismiss();
		// The dialog this launch shows must be a new one, not the dismissed one, which shows this
		// launch goes through the same server choice.
		Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.icbc.echannel.androidclient://from=web"))).setup();
		assertTrue(waitForDialog(0) != dialog);
	}
}
