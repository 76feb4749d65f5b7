/*
 * Drives the script bridges of the portal screen opened for the epay menu, calling each bridge
 * method by name as page script would. Each test checks what lands on the device side: started
 * intents, dialogs, toasts, preferences, saved files, the menu cache and script sent back to the
 * web view. bridge opens the screen once per test and fills controller, portal and web, so a test
 * must call bridge before it reads those fields. Contacts come from FakeContacts, whose tables the
 * test fills directly. next and dialogMessage read the latest intent and dialog, so each check
 * follows the call that caused it.
 */
package com.icbc.echannel;

import static com.icbc.echannel.WebScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.*;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import com.alibaba.fastjson.JSON;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.activity.web.ICBCWebViewForPortal;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.storage.MenuDao;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The script bridges of the portal screen, called as the page's script calls them. */
public class BridgeTest extends AppTestBase {

	/** Contacts in memory: phones hold contact_id, data2 (type), data1 (number). */
	public static class FakeContacts extends ContentProvider {
		/**
		 * An in-memory database; it is package-visible so a test inserts rows straight into it
		 * with execSQL instead of going through the provider.
		 */
		SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			db.execSQL("CREATE TABLE contacts (_id INTEGER, display_name TEXT)");
			// The phone table uses the contact_id, data1 and data2 column names, so projections
			// and selections written with the ContactsContract column constants run against it
			// unchanged.
			db.execSQL("CREATE TABLE phones (contact_id INTEGER, data2 INTEGER, data1 TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// A URI whose path ends in /phones, such as the phone content URI, reads the phones
			// table, and every other URI reads contacts. Projection, selection and arguments pass
			// through, but the sort order is dropped, so rows come back in whatever order SQLite
			// returns them.
			return db.query(uri.getPath().endsWith("/phones") ? "phones" : "contacts", columns, where, args, null, null, null);
		}

		@Override public String getType(Uri u) { return null; }
		/**
		 * Writes are not supported: insert returns null and delete and update report zero rows.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String w, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
	}

	private ActivityController<ICBCWebViewForPortal> controller;
	private ICBCWebViewForPortal portal;
	private WebView web;

	/**
	 * Opens the epay portal only on the first call and keeps it for the rest of the test, so every
	 * bridge in one test talks to the same screen and web view. The result is the object
	 * registered on the web view under that name.
	 */
	private Object bridge(String name) throws Exception {
		if (portal == null) {
			controller = openMenu("epay", ICBCWebViewForPortal.class);
			portal = controller.get();
			web = (WebView) portal.findViewById(R.id.WebViewCore);
		}
		return shadowOf(web).getJavascriptInterface(name);
	}

	/**
	 * Takes the next intent from the application's queue of started activities; each call consumes
	 * one, and it returns null once nothing is left.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String dialogMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	@Test
	public void nativeBridgeCallsScreenDeviceAreaAndPushSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reading the device ID needs this permission. The two values set next make up the
		// expected answer: the device ID, a dash, then the ANDROID_ID in upper case.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Object n = bridge("Native");
		assertEquals("860000000000001-9774D56D682E549C", call(n, "getDeviceId"));

		// Neither bridge acts on its own: the number becomes a DIAL intent, not a direct call, and
		// the text becomes a SENDTO intent carrying sms_body, as the toUri strings show.
		call(n, "callPhone", "95588");
		assertEquals("tel:95588#Intent;action=android.intent.action.DIAL;end", next().toUri(0));
		call(n, "sendSms", "95588", "CXYE");
		assertEquals("smsto:95588#Intent;action=android.intent.action.SENDTO;S.sms_body=CXYE;end", next().toUri(0));

		View indicator = portal.findViewById(R.id.LoadingIndicator);
		call(n, "showIndicator");
		// Its value is ignored; the call sits between the bridge call and the visibility check so
		// that the check sees the indicator after the bridge's work.
		lastUrl(web);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		call(n, "hideIndicator");
		call(n, "clearCache");
		lastUrl(web);
		assertEquals(View.GONE, indicator.getVisibility());
		assertTrue(shadowOf(web).wasClearCacheCalled());

		// Three switches in a row, each one checked, show that every setter changes the
		// orientation rather than leaving an earlier value in place.
		call(n, "setScreenOrientationLandscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portal.getRequestedOrientation());
		call(n, "setScreenOrientationSensor");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, portal.getRequestedOrientation());
		call(n, "setScreenOrientationPortrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portal.getRequestedOrientation());

		// A QR code request for epay is turned down with the first not-supported tip.
		call(n, "qrCodePostToTradeWebView", "epay");
		assertEquals(portal.getString(R.string.not_support_tip1), dialogMessage());

		String push = "{\"pushSwitch\":\"1\",\"pushBindMobile\":\"13800138000\"}";
		call(n, "savePushConfig", push);
		// Comparing with the parsed map shows that each key is stored under its own name with its
		// string value, and nothing else is in push_settings.
		assertEquals(JSON.parseObject(push).getInnerMap(), app.getSharedPreferences("push_settings", Context.MODE_PRIVATE).getAll());

		// &#xHHHH; entities are decoded (lowercase x, four digits); the main screen shows the area
		call(n, "setCurrentArea", "&#x4e0a;&#x6d77;&#X5E02;");
		// returnMenu finishes the portal and opens the main screen, which shows the area just set;
		// the entity written with an uppercase X passes through as typed.
		call(n, "returnMenu");
		assertTrue(portal.isFinishing());
		MainActivity main = opened(MainActivity.class).get();
		assertEquals("上海&#X5E02;", ((android.widget.TextView) main.findViewById(R.id.local_btn)).getText().toString());
	}

	@Test
	public void readContactKeepsElevenDigitMobilesAndKeepsItsAnswer() throws Exception {
		// Registers FakeContacts under the contacts authority, so the bridge's contact queries
		// reach the in-memory tables.
		FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		contacts.db.execSQL("INSERT INTO contacts VALUES (1, '张三'), (2, '李四'), (3, '王五')");
		// In data2, 2 is the mobile type. Contact 1's mobile loses its +86 prefix, spaces and
		// dashes and becomes 13800138000, and its type-1 number is ignored even though it has 11
		// digits. For contact 2, the 010 landline and the 170 number are dropped and 14712345678
		// is kept. Contact 3's seven-digit number fails, so contact 3 is left out altogether.
		contacts.db.execSQL("INSERT INTO phones VALUES (1, 2, '+86 138-0013-8000'), (1, 1, '13900000000'), "
				+ "(2, 2, '010-12345678'), (2, 2, '17012345678'), (2, 2, '14712345678'), (3, 2, '1591234')");
		Object n = bridge("Native");
		Object expected = JSON.parse("{contactList:[{contact:'张三',PhoneNumber:'13800138000'},{contact:'李四',PhoneNumber:'14712345678'}]}");
		assertEquals(expected, JSON.parse((String) call(n, "readContact")));
		// A contact added after the first call, with a valid mobile, does not show up: the second
		// call returns the first answer unchanged.
		contacts.db.execSQL("INSERT INTO contacts VALUES (4, '赵六')");
		contacts.db.execSQL("INSERT INTO phones VALUES (4, 2, '18611112222')");
		assertEquals(expected, JSON.parse((String) call(n, "readContact")));
	}

	@Test
	public void savePicToAlbumStoresThePngAndTellsTheUser() throws Exception {
		// The image is fetched from the test server. Calling bridge here also sets portal, which
		// the content resolver check below reads.
		call(bridge("Native"), "savePicToAlbum", server.url() + "/pic/epay");
		assertEquals("图片已保存到相册", waitFor(ShadowToast::getTextOfLatestToast));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/echannel").listFiles();
		// Exactly one file, named ICBC_IMG_ followed by digits and .png, and not empty.
		assertTrue(saved.length == 1 && saved[0].getName().matches("ICBC_IMG_\\d+\\.png") && saved[0].length() > 0);
		// The first insert made through the portal's resolver records that file's path in the
		// media store's DATA column.
		ContentValues inserted = shadowOf(portal.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved[0].getAbsolutePath(), inserted.getAsString(MediaStore.Images.ImageColumns.DATA));

		// Without this reset, the success toast would still be the latest one, so waitFor could
		// return it at once and the failure check would compare the wrong text.
		ShadowToast.reset();
		// The same method on the other bridge, given an image the server does not have, ends in
		// the failure toast.
		call(bridge("PortalRequestService"), "savePicToAlbum", server.url() + "/pic/missing");
		assertEquals("图片保存失败", waitFor(ShadowToast::getTextOfLatestToast));
	}

	@Test
	public void mapBridgeAsksForLocationHandsItToThePageAndStopsOnPause() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The permission is granted but both providers are off, so the map cannot get a location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Object map = bridge("NativeMap");
		// With no provider on, openGPS(true) shows the prompt to turn location on, and
		// getJsonLocation still answers, in its single-quoted form, with empty fields.
		call(map, "openGPS", true);
		assertTrue(dialogMessage().startsWith("地图功能需要开启定位功能"));
		assertEquals("{'Longitude':'','Latitude':''}", call(map, "getJsonLocation"));

		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With the network provider on, openGPS(false) starts location updates instead of
		// prompting, and the simulated fix below flows on to the page.
		call(map, "openGPS", false);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// Values are written with five decimals, so 39.915 becomes 39.91500. The script takes
		// latitude first, while the JSON puts Longitude first.
		assertEquals("javascript:setMyLocationMaker('39.91500','116.40400')", lastUrl(web));
		assertEquals("{'Longitude':'116.40400','Latitude':'39.91500'}", call(map, "getJsonLocation"));
		assertEquals("39.91500/116.40400", call(map, "getLatitude") + "/" + call(map, "getLongitude"));
		// The outlet name is placed inside single quotes in the page's setAndShowNetMaker call.
		call(map, "setAndShowNetMaker", "东城网点");
		assertEquals("javascript:setAndShowNetMaker('东城网点')", shadowOf(web).getLastLoadedUrl());
		// Pausing the screen must unregister its listener, which leaves the location manager with
		// none.
		controller.pause();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void portalRequestServiceOpensFetchesAndAnswersRequests() throws Exception {
		Object s = bridge("PortalRequestService");
		// toUri(0) of a VIEW intent that carries only data is the bare address, so this shows the
		// page is opened with a plain VIEW of the URL. The dial intent, by contrast, keeps its
		// action in the string.
		call(s, "browseExternalURL", "http://example.com/a");
		assertEquals("http://example.com/a", next().toUri(0));
		call(s, "callPhoneNumber", "95588");
		assertEquals("tel:95588#Intent;action=android.intent.action.DIAL;end", next().toUri(0));

		// the reply reaches the callback as one string, as the web view decodes the address
		String note = "{\"note\":\"It's 5% off\"}\n";
		// The note holds an apostrophe, a percent sign and a newline, which would break a quoted
		// script argument or a URL unless escaped. The test server serves it from dataDir.
		Files.write(new File(dataDir, "json/note.json").toPath(), note.getBytes("UTF-8"));
		call(s, "getJsonData", server.url() + "/json/note", "showNote");
		String script = Uri.decode(lastUrl(web));
		assertTrue(script, script.startsWith("javascript:showNote(") && script.endsWith(")"));
		// 20 is the length of javascript:showNote( and the rest, less the closing parenthesis,
		// parses as one JSON string equal to the file's text.
		assertEquals(note, JSON.parse(script.substring(20, script.length() - 1)));

		String tip1 = portal.getString(R.string.not_support_tip1);
		// Merchant login, order submission and the InjectToApp request are all declined:
		// submitOrder with tip 2, the other two with tip 1.
		call(s, "merLogin", "login");
		assertEquals(tip1, dialogMessage());
		call(s, "submitOrder", "1", "t", "x", "0", "0", "bj");
		assertEquals(portal.getString(R.string.not_support_tip2), dialogMessage());
		call(s, "executeNativeRequest", "from=page&InjectToApp=1");
		assertEquals(tip1, dialogMessage());

		// enterEReg opens the epay portal page. returnMenu=2, even with another parameter after
		// it, starts the main screen and finishes this one.
		call(s, "executeNativeRequest", "enterEReg=1");
		assertEquals(page("epay"), openedPortalUrl());
		call(s, "executeNativeRequest", "returnMenu=2&x=1");
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(portal.isFinishing());

		// returnMenu=2 left the result at RESULT_CANCELED; only returnMenu=1 sets RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(portal).getResultCode());
		call(s, "executeNativeRequest", "returnMenu=1");
		assertEquals(Activity.RESULT_OK, shadowOf(portal).getResultCode());
	}

	@Test
	public void saveThirdAppAddsOrUpdatesIconBeforeAddMoreAndDownloads() throws Exception {
		Object s = bridge("PortalRequestService");
		String apk = server.url() + "/apk/ThirdApp.apk";
		// A template whose %s takes the app name, so the same id can be saved twice under
		// different names.
		String app = "{\"id\":\"news\",\"appType\":\"app\",\"appName\":\"%s\",\"appIdentifier\":\"com.example.news\",\"appUrl\":\"" + apk
				+ "\",\"appIconUrl\":\"" + server.url() + "/pic/third\"}";
		call(s, "saveThirdApp", String.format(app, "新闻"));
		ArrayList<MenuEntity> life = ICBCAllMenuService.getMenuCache().get("mobilelife");
		// count is taken after the first save, so the second save must update the entry in place
		// rather than add another.
		int count = life.size();
		// The saved entry gets the page's id prefixed with third_ and sits right before addmore.
		// It has type androidthirdapp and is written to MenuDao, and the apk address is opened
		// with a plain VIEW intent.
		MenuEntity added = ICBCAllMenuService.findMobileLifeMenu("third_news");
		assertEquals("addmore", life.get(life.indexOf(added) + 1).getId());
		assertEquals("androidthirdapp", added.getType());
		assertTrue(new MenuDao().getMenuInfo().contains("third_news"));
		assertEquals(apk, next().toUri(0));

		call(s, "saveThirdApp", String.format(app, "新闻早报"));
		assertEquals(count, ICBCAllMenuService.getMenuCache().get("mobilelife").size());
		assertTrue(new MenuDao().getMenuInfo().contains("新闻早报"));

		// A web-type app opens its appUrl as a portal page.
		call(s, "saveThirdApp", "{\"id\":\"web\",\"appType\":\"web\",\"appUrl\":\"/pages/portal.html?menu=web\"}");
		assertEquals(page("web"), openedPortalUrl());
	}

	/**
	 * Shows the picker through the bridge for the field id with the given start date. The value of
	 * lastUrl is ignored, and the dialog returned is the latest one shown.
	 */
	private AlertDialog show(String id, String date) throws Exception {
		call(bridge("DatePickerRequestService"), "showDatePickerDialog", id, date);
		lastUrl(web);
		return latestDialog();
	}

	@Test
	public void datePickerHandsTheChosenDateOrNoneToThePage() throws Exception {
		// DatePicker months count from 0, so 20240315 shows as year 2024, month 2, day 15; OK
		// sends the same yyyyMMdd date back with the field id.
		ShadowDatePickerDialog day = shadowOf((DatePickerDialog) show("begin", "20240315"));
		assertEquals("2024-2-15", day.getYear() + "-" + day.getMonthOfYear() + "-" + day.getDayOfMonth());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript: setDatePickerDate({id: 'begin', date: '20240315'})", lastUrl(web));
		show("far", "21050101"); // past 2100: the last day of 2100
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript: setDatePickerDate({id: 'far', date: '21001231'})", lastUrl(web));
		// A six-digit yyyyMM value comes back in the same six-digit form.
		show("month", "202405");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript: setDatePickerDate({id: 'month', date: '202405'})", lastUrl(web));
		// Dismissing without a choice still calls the page, with the id but no date.
		show("end", "20240101").dismiss();
		assertEquals("javascript: setDatePickerDate({id: 'end'})", lastUrl(web));
	}
}
