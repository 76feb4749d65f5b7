/*
 * Drives the app's web screens through Robolectric. Each test opens a menu from the main screen,
 * catches the activity it starts, then calls the WebView's recorded WebViewClient and
 * WebChromeClient directly and checks what the page or activity does. The helpers share one flow:
 * openMenu navigates, opened pulls the matching started intent and builds the activity, and
 * lastUrl idles the main looper before reading the view's last loaded URL, so work the screens
 * post to the main thread has already run. PostingWebView lets form posts reach the test server so
 * their responses can be inspected. The last test checks DeviceUtil's screen and network readings.
 */
package com.icbc.echannel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.net.http.*;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.icbc.echannel.activity.common.ErrorActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.activity.web.*;
import com.icbc.echannel.http.*;
import com.icbc.echannel.service.ICBCAllMenuService;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.net.*;
import java.util.ArrayList;

/** The web screens as the menu opens them, their clients, and DeviceUtil. */
@Config(shadows = WebScreenTest.PostingWebView.class)
public class WebScreenTest extends AppTestBase {

	/** Robolectric's WebView drops postUrl: this one POSTs to the stand-in and keeps the page. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both fields keep only the latest post, and tests set postedUrl to null before an action
		 * to prove that the action posted nothing.
		 */
		String postedUrl, page;

		@Implementation
		protected void postUrl(String url, byte[] postData) throws Exception {
			// The URL is recorded before connecting, so it is set even if the request then fails.
			postedUrl = url;
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// doOutput makes the connection send the body as a POST; reading the input stream
			// afterwards sends the request and waits for the whole response, decoded as UTF-8.
			c.setDoOutput(true);
			c.getOutputStream().write(postData);
			page = new String(c.getInputStream().readAllBytes(), "UTF-8");
		}
	}

	/** The main screen opens the menu with this id; the screen it starts is built and shown. */
	static <T extends Activity> ActivityController<T> openMenu(String id, Class<T> cls) throws Exception {
		// The main screen must be up before navigating; the id must be a key of the main menu map,
		// or get hands null to navigate.
		MainActivity main = startToMain();
		main.navigationService.navigate(ICBCAllMenuService.getMainMenuById().get(id));
		return opened(cls);
	}

	static <T extends Activity> ActivityController<T> opened(Class<T> cls) throws Exception {
		// Each poll drains the application's queue of started intents and discards those for other
		// activities, so later checks cannot see them; null means no intent for cls has appeared
		// yet.
		Intent next = waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					return i;
				}
			}
			return null;
		});
		// setup takes the activity through create, start and resume and makes it visible, so its
		// startup work is done before the test reads its views.
		return Robolectric.buildActivity(cls, next).setup();
	}

	static String page(String menu) {
		// For example, page("epay") is the server's base URL followed by
		// /pages/portal.html?menu=epay, the URL the portal is expected to load for that menu.
		return server.url() + "/pages/portal.html?menu=" + menu;
	}

	static String openedPortalUrl() throws Exception {
		// The caller must just have caused a portal to start, since opened takes the next matching
		// intent.
		return lastUrl(webView(opened(ICBCWebViewForPortal.class).get(), R.id.WebViewCore));
	}

	static WebView webView(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	static String lastUrl(WebView w) throws Exception {
		// Idling first runs everything queued on the main looper; tests also call this only to
		// flush posted work and ignore its result.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(w).getLastLoadedUrl();
	}

	/** Calls a bridge method as the page's script does (the bridge's class may be package-private). */
	static Object call(Object bridge, String name, Object... args) throws Exception {
		// getMethods lists only public methods, inherited ones included, and the first with the
		// right name and argument count wins, so overloads of the same arity are not told apart.
		for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// Without this, reflection cannot call even a public method through a class that
				// is not public.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static void click(int button) {
		// Presses a button of the most recent dialog, then idles the main looper so whatever the
		// click posts has run before the caller checks.
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean back(Activity a) {
		// Only the key-down is sent, and the result is onKeyDown's own, telling whether the screen
		// took the key.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void portalLoadsShowsIndicatorCallsPageOnBackAndShowsErrors() throws Exception {
		ActivityController<ICBCWebViewForPortal> c = openMenu("epay", ICBCWebViewForPortal.class);
		ICBCWebViewForPortal portal = c.get();
		WebView w = webView(portal, R.id.WebViewCore);
		String url = page("epay");
		// The epay menu must load the portal page for that menu, and the server must really serve
		// it.
		assertEquals(url, lastUrl(w));
		assertTrue(HttpClientFactory.request(url).contains("服务页面"));
		View indicator = portal.findViewById(R.id.LoadingIndicator);
		shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		back(portal); // ignored while loading
		assertEquals(url, lastUrl(w));
		// Progress below 100 keeps the indicator up and 100 hides it; lastUrl is called only to
		// run what the callback posted.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 50);
		lastUrl(w);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		lastUrl(w);
		assertEquals(View.GONE, indicator.getVisibility());
		// Once loading has ended, back is no longer ignored: it hands the page a call to its
		// returnButtonClick function.
		back(portal);
		assertEquals("javascript:returnButtonClick()", lastUrl(w));
		// a link to another site opens in the browser, a page of the server in the web view
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://example.com/x"));
		assertEquals("http://example.com/x", UpdateAndDownloadTest.started(Intent.ACTION_VIEW).getDataString());
		assertEquals("javascript:returnButtonClick()", lastUrl(w));
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, page("faq"));
		assertEquals(page("faq"), lastUrl(w));

		// A new intent whose bundle carries another actionUrl, a path on the server, makes the
		// already open portal load that page.
		Intent reload = new Intent(portal.getIntent());
		reload.getBundleExtra("bundle").putString("actionUrl", "/pages/portal.html?menu=notice");
		c.newIntent(reload);
		assertEquals(page("notice"), lastUrl(w));

		boolean[] proceeded = { false };
		shadowOf(w).getWebViewClient().onReceivedSslError(w, new SslErrorHandler() { @Override public void proceed() { proceeded[0] = true; } }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("ca", "ca", "20240101", "20340101"), url));
		assertTrue(proceeded[0]);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// No popup exists before the error, so the one read next belongs to it.
		assertNull(app.getLatestPopupWindow());
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", url);
		PopupWindow panel = app.getLatestPopupWindow();
		assertTrue(panel.isShowing());
		assertEquals(portal.getString(R.string.network_failed_msg), ((TextView) panel.getContentView().findViewById(R.id.infoTextView)).getText().toString());
		// The panel's return button must close the portal.
		panel.getContentView().findViewById(R.id.returnButton).performClick();
		assertTrue(portal.isFinishing());
	}

	@Test
	public void merchantPagePostsAreaAndBackGoesBackInHistory() throws Exception {
		ICBCWebViewForPortal portal = openMenu("life_movie", ICBCWebViewForPortal.class).get();
		WebView w = webView(portal, R.id.WebViewCore);
		PostingWebView p = (PostingWebView) Shadow.extract(w);
		// The life_movie menu reaches the merchant page by POST rather than by loadUrl, so the
		// recorded postedUrl proves the post was made.
		assertEquals(server.url() + "/pages/merchant.html", p.postedUrl);
		// The page is the failure message, so a failing check prints what the server returned.
		assertTrue(p.page, p.page.contains("<th>areaName</th>"));
		// Loading must end first, because back is ignored while the page loads.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		lastUrl(w);
		// With history, back calls goBack once; without it, back closes the screen.
		shadowOf(w).setCanGoBack(true);
		back(portal);
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		shadowOf(w).setCanGoBack(false);
		back(portal);
		assertTrue(portal.isFinishing());
	}

	@Test
	public void tradePostsRewritesLinksAndFailsToErrorScreen() throws Exception {
		ICBCWebViewForPortalTrade trade = openMenu("trade", ICBCWebViewForPortalTrade.class).get();
		WebView w = webView(trade, R.id.WebViewCore);
		PostingWebView p = (PostingWebView) Shadow.extract(w);
		String session = server.url() + "/MobileServer/session";
		// Opening trade posts to the session path first, and the page must show AccountQueryOp in
		// the dse_operationName cell.
		assertEquals(session, p.postedUrl);
		assertTrue(p.page, p.page.contains("交易页面") && p.page.contains("<td id=\"dse_operationName\">AccountQueryOp</td>"));

		WebViewClient client = shadowOf(w).getWebViewClient();
		p.postedUrl = null;
		// A mailto link is taken over (true) and posts nothing.
		assertTrue(client.shouldOverrideUrlLoading(w, "mailto:a@b.c") && p.postedUrl == null);
		// A link to the session URL becomes a POST of its query, and the check below shows
		// NativeFlag=1 kept and backAnim dropped.
		client.shouldOverrideUrlLoading(w, session + "?acct=1&NativeFlag=1&backAnim=1");
		assertEquals(session, p.postedUrl);
		assertTrue(p.page, p.page.contains("<td id=\"NativeFlag\">1</td>") && !p.page.contains("backAnim"));
		// When the link has no NativeFlag, the post carries NativeFlag 0.
		client.shouldOverrideUrlLoading(w, session + "?acct=2");
		assertTrue(p.page, p.page.contains("<td id=\"NativeFlag\">0</td>"));
		p.postedUrl = null;
		// A link to another host is not posted but is opened with ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(w, "http://example.com/t?acct=9") && p.postedUrl == null);
		assertEquals("http://example.com/t?acct=9", UpdateAndDownloadTest.started(Intent.ACTION_VIEW).getDataString());

		// RequestService posts through the handler with NativeFlag=0
		Object service = shadowOf(w).getJavascriptInterface("RequestService");
		// Even an explicit NativeFlag=1 ends up as 0 and backAnim is dropped; lastUrl runs the
		// queued post before the page is checked.
		call(service, "execute", "/MobileServer/session", "acct=3&NativeFlag=1&backAnim=0");
		lastUrl(w);
		assertTrue(p.page, p.page.contains("<td id=\"acct\">3</td>") && p.page.contains("<td id=\"NativeFlag\">0</td>") && !p.page.contains("backAnim"));

		Object nativeProxy = shadowOf(w).getJavascriptInterface("Native");
		// returnToTarget with a menu id opens the portal on that menu's page.
		call(nativeProxy, "returnToTarget", "epay");
		assertEquals(page("epay"), openedPortalUrl());

		// With "false", an intent whose URI is the URL itself is started and trade stays open.
		call(service, "executeToExternal", "http://example.com/x", "false");
		assertEquals("http://example.com/x", shadowOf(trade).getNextStartedActivity().toUri(0));
		assertFalse(trade.isFinishing());
		// A load error starts ErrorActivity with the portal failure code and the network message,
		// then finishes trade.
		client.onReceivedError(w, -6, "refused", session);
		Intent error = shadowOf(trade).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
		assertEquals(trade.getString(R.string.portal_failed), error.getStringExtra("errorCode"));
		assertEquals(trade.getString(R.string.network_failed_msg), error.getStringExtra("errorMessage"));
		assertTrue(trade.isFinishing());
		call(service, "executeToExternal", "http://example.com/y", "true");
		assertEquals("http://example.com/y", shadowOf(trade).getNextStartedActivity().getDataString());
	}

	@Test
	public void externalPageKeepsLinksInsideAndBackGoesBackOrCloses() throws Exception {
		MainActivity main = startToMain();
		// The notice menu opens ICBCWebViewToExternal, whose web view has its own id,
		// WebViewCore2.
		main.navigationService.navigate(ICBCAllMenuService.getMainMenuById().get("notice"));
		ICBCWebViewToExternal ext = opened(ICBCWebViewToExternal.class).get();
		WebView w = webView(ext, R.id.WebViewCore2);
		String url = page("notice");
		assertEquals(url, lastUrl(w));
		WebViewClient client = shadowOf(w).getWebViewClient();
		// A tel link is taken over and leaves the page unchanged, while a server page loads inside
		// the view.
		assertTrue(client.shouldOverrideUrlLoading(w, "tel:95588"));
		assertEquals(url, lastUrl(w));
		assertTrue(client.shouldOverrideUrlLoading(w, page("faq")));
		assertEquals(page("faq"), lastUrl(w));
		shadowOf(w).setCanGoBack(true);
		back(ext);
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		shadowOf(w).setCanGoBack(false);
		back(ext);
		assertTrue(ext.isFinishing());
	}

	@Test
	public void chromeClientAnswersDialogsAsksBeforeGeolocationDoublesQuota() throws Exception {
		ICBCWebViewForPortal portal = openMenu("epay", ICBCWebViewForPortal.class).get();
		WebView w = webView(portal, R.id.WebViewCore);
		android.webkit.WebChromeClient chrome = shadowOf(w).getWebChromeClient();
		ArrayList<String> answers = new ArrayList<String>();
		// The receiver logs each JsResult's answer as text, so the alert and confirm outcomes are
		// compared as one list.
		JsResult.ResultReceiver receiver = r -> answers.add(String.valueOf(r.getResult()));
		assertTrue(chrome.onJsAlert(w, "u", "已提交", new JsResult(receiver)));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(chrome.onJsConfirm(w, "u", "确认转账？", new JsResult(receiver)));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[true, true]", answers.toString());
		JsResult declined = new JsResult(receiver);
		assertTrue(chrome.onJsConfirm(w, "u", "确认转账？", declined));
		click(AlertDialog.BUTTON_NEUTRAL); // Robolectric's JsResult records cancel() instead of answering
		assertTrue(((ShadowJsResult) Shadow.extract(declined)).wasCancelled());

		String[] granted = new String[1];
		// The callback joins origin, allow and retain into one string, so one assertion checks all
		// three.
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted[0] = origin + allow + retain;
		chrome.onGeolocationPermissionsShowPrompt("http://map", callback);
		// Nothing is answered before a button is pressed: neutral denies, positive allows, and
		// neither retains the choice.
		assertNull(granted[0]);
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://mapfalsefalse", granted[0]);
		chrome.onGeolocationPermissionsShowPrompt("http://map", callback);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://maptruefalse", granted[0]);
		long[] quota = new long[1];
		// With quota 1000, estimated size 3000 and total 5000, the updater must be handed 6000.
		chrome.onExceededDatabaseQuota("u", "db", 1000, 3000, 5000, q -> quota[0] = q);
		assertEquals(6000, quota[0]);
	}

	private static NetworkInfo network(int type, String typeName, String extra) {
		// Builds a connected network of the given type; the type name goes in by reflection on
		// mTypeName, and the extra info is the second value DeviceUtil reports.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(info).setExtraInfo(extra);
		return info;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void deviceUtilTellsNetworkTypeAndScreen() throws Exception {
		// w360dp at xhdpi (scale 2) gives 360 × 2 = 720 pixels of width, and the density comes
		// back as 320, the xhdpi dots per inch.
		assertEquals(720, DeviceUtil.getScreenWidth());
		assertEquals(320f, DeviceUtil.getScreenDensity(), 0f);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", "\"Office\"");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Both values come back in lower case: WIFI becomes wifi, and "Office" keeps its quotes
		// but becomes "office".
		assertArrayEquals(new String[] { "wifi", "\"office\"" }, DeviceUtil.getNetworkType());
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "CMNET");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertArrayEquals(new String[] { "mobile", "cmnet" }, DeviceUtil.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, both entries are null.
		assertArrayEquals(new String[2], DeviceUtil.getNetworkType());
	}
}
