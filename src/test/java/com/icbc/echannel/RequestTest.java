/*
 * Runs requests through BaseActivity.doAsync from a running main screen against the server at
 * server.url(). Outcome records what the result and done callbacks were given; request, bytes, run
 * and replyOf build a request, start it and wait for its reply. Tests check each TransactionType's
 * effect on SessionInfo and the reply, the progress dialog of each type, network failures and
 * non-200 replies, and the error screen opened for a missing or expired session or an error code.
 * The last test checks that the shared HttpClient's https socket factory verifies the host name on
 * a socket that is already open.
 */
package com.icbc.echannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.icbc.echannel.activity.common.ErrorActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.application.SessionInfo;
import com.icbc.echannel.pojo.HttpReqEntity;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.echannel.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.echannel.server.MobileServer;
import com.icbc.echannel.service.HttpResultCallback;
import com.icbc.echannel.service.SimpleCallback;
import com.icbc.echannel.service.TransactionService.TransactionType;
import com.icbc.echannel.view.ICBCDialog.ProgressDialogType;

import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/** Requests through BaseActivity.doAsync and the error screen. */
public class RequestTest extends AppTestBase {

	/** Holds what the request's callbacks were given. */
	static final class Outcome implements HttpResultCallback, SimpleCallback {
		/**
		 * Null until onResult runs; stays null when a request fails, as the failure tests assert.
		 */
		volatile HttpRespEntity reply;
		/**
		 * Set by onDone, which the failure tests expect even when onResult never ran; both fields
		 * are volatile so a waiting loop sees writes made on another thread.
		 */
		volatile boolean done;

		@Override
		public void onResult(HttpRespEntity result) {
			reply = result;
		}

		@Override
		public void onDone() {
			done = true;
		}
	}

	static HttpReqEntity request(TransactionType type, String opName, String... fields) {
		// fields are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		// opName may be null, as for session and byte requests, which go by transaction type or
		// url instead.
		HttpReqEntity request = new HttpReqEntity(opName, params);
		request.setTransactionType(type);
		return request;
	}

	static Outcome run(MainActivity main, HttpReqEntity request) throws Exception {
		Outcome outcome = new Outcome();
		// One Outcome serves as both result and done callback; run returns at once without
		// waiting.
		main.doAsync(request, null, outcome, outcome);
		return outcome;
	}

	static HttpRespEntity replyOf(MainActivity main, HttpReqEntity request) throws Exception {
		Outcome outcome = run(main, request);
		// Waits until reply is set, so it suits only requests expected to answer.
		return waitFor(() -> outcome.reply);
	}

	static MainActivity main() throws Exception {
		MainActivity main = startToMain();
		// The device is unbound, so the start shows the binding prompt; dismissing it keeps later
		// dialogs the request's own.
		waitForDialog(R.id.not_tip_checkbox).dismiss();
		return main;
	}

	static HttpReqEntity bytes(String url, ProgressDialogType type) {
		// GetByte requests fetch raw bytes from the url set below rather than running an
		// operation.
		HttpReqEntity request = request(TransactionType.GetByte, null);
		request.setUrl(url);
		request.setProgressDialogType(type);
		return request;
	}

	static String shown(Dialog dialog) {
		// Joins every text in the dialog into one string for contains checks and failure messages.
		return StartTest.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).toString();
	}

	@Test
	public void eachTransactionTypeReachesItsUrlWithItsFields() throws Exception {
		MainActivity main = main();
		// EstablishSession fills SessionInfo from the reply's parameter map: the session id, an
		// application id starting with app, page id 1 and wap version 2.
		HttpRespEntity session = replyOf(main, request(TransactionType.EstablishSession, null));
		SessionInfo info = SessionInfo.getInstance();
		assertEquals(((HashMap<?, ?>) session.getResultHashMap().get("parameter")).get("dse_sessionId"), info.getSessionId());
		assertTrue(info.getApplicationId().startsWith("app"));
		assertEquals("1", info.getPageId());
		assertEquals("2", info.getWapVersion());

		// Normal sends the op name with Android in front, as the echoed operationName shows, and
		// the page id goes from 1 to 2.
		HttpRespEntity normal = replyOf(main, request(TransactionType.Normal, "client_HandleUserInfoOp", "tranFlag", "5", "inMachineId", "demo"));
		assertEquals("Androidclient_HandleUserInfoOp", normal.getOpdata().get("operationName"));
		assertEquals(3, ((List<?>) normal.getOpdata().get("iNotificationMsgList")).size());
		assertEquals("2", info.getPageId());// the server counts on from the page id sent
		// CustomOpName sends the name unchanged, and the page id rises again to 3.
		HttpRespEntity custom = replyOf(main, request(TransactionType.CustomOpName, "client_HandleUserInfoOp"));
		assertEquals("client_HandleUserInfoOp", custom.getOpdata().get("operationName"));
		assertEquals("3", info.getPageId());

		String sessionId = info.getSessionId();
		// EstablishSessionWithOutUpdate gets a new session id in its reply but leaves the stored
		// one unchanged.
		HttpRespEntity withoutUpdate = replyOf(main, request(TransactionType.EstablishSessionWithOutUpdate, null, "token", "check"));
		assertFalse(sessionId.equals(((HashMap<?, ?>) withoutUpdate.getResultHashMap().get("parameter")).get("dse_sessionId")));
		assertEquals(sessionId, info.getSessionId());

		byte[] apk = Files.readAllBytes(new File(dataDir, "apk/ThirdApp.apk").toPath());
		// The byte reply must equal the served file exactly.
		assertArrayEquals(apk, replyOf(main, bytes(server.url() + "/apk/ThirdApp.apk", ProgressDialogType.Normal)).getResultByte());
	}

	@Test
	public void eachProgressDialogShowsWhileTheRequestRuns() throws Exception {
		MainActivity main = main();
		// For each type the dialog shows right after run returns, holds the logo view only for
		// ICBC3DLogo and the loading text only for Normal, and is closed once the reply arrives.
		for (ProgressDialogType type : ProgressDialogType.values()) {
			Outcome outcome = run(main, bytes(server.url() + "/apk/ThirdApp.apk", type));
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(type + "", progress.isShowing());
			assertEquals(type == ProgressDialogType.ICBC3DLogo, progress.findViewById(R.id.LogoGifView) != null);
			assertEquals(type == ProgressDialogType.Normal, shown(progress).contains("正在加载…"));
			waitFor(() -> outcome.reply);
			assertFalse(progress.isShowing());
		}
	}

	@Test
	public void failedRequestCompletesOnOkAndNon200ShowsItsStatus() throws Exception {
		MainActivity main = main();
		Outcome failed = run(main, bytes("http://127.0.0.1:1/apk/ThirdApp.apk", ProgressDialogType.Normal));
		AlertDialog dialog = waitFor(() -> latestDialog().isShowing() && shown(latestDialog()).contains(
				main.getString(R.string.network_failed_msg)) ? latestDialog() : null);
		// onDone waits for the user: it runs only after OK on the failure dialog, and no reply is
		// ever given.
		assertFalse(failed.done);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> failed.done);
		assertNull(failed.reply);

		// A missing file gets a 404; done is reached and the showing dialog names the status.
		Outcome missing = run(main, bytes(server.url() + "/apk/none.apk", ProgressDialogType.Normal));
		waitFor(() -> missing.done);
		assertTrue(shown(latestDialog()), latestDialog().isShowing() && shown(latestDialog()).contains("404"));
	}

	static ErrorActivity errorScreen(String code, String message) throws Exception {
		// Checks code and message, then presses return, which must finish the screen; the screen
		// is returned so the caller can check where it went.
		ErrorActivity error = waitFor(() -> startedActivity(ErrorActivity.class));
		assertEquals(code, ((TextView) error.findViewById(R.id.error_code)).getText().toString());
		assertEquals(message, ((TextView) error.findViewById(R.id.error_msg)).getText().toString());
		error.findViewById(R.id.returnButton).performClick();
		assertTrue(error.isFinishing());
		return error;
	}

	static void returnsToMain(Activity error) {
		// The error screen's return must have started MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void requestWithoutSessionOpensTheErrorScreenThatReturnsToMain() throws Exception {
		MainActivity main = main();
		// No session was established, so a Normal request ends with done and no reply, and the
		// session failure screen opens.
		Outcome outcome = run(main, request(TransactionType.Normal, "client_HandleUserInfoOp"));
		waitFor(() -> outcome.done);
		assertNull(outcome.reply);
		returnsToMain(errorScreen(main.getString(R.string.session_failed), main.getString(R.string.session_failed_msg)));
	}

	@Test
	public void errorCodeRepliesOpenTheErrorScreenUnlessSentWithoutError() throws Exception {
		MainActivity main = main();
		// A session first, so the errors that follow come from the operation itself.
		replyOf(main, request(TransactionType.EstablishSession, null));

		Outcome unknown = run(main, request(TransactionType.Normal, "NoSuchOp"));
		waitFor(() -> unknown.done);
		// The unknown operation is reported with Android in front of its name.
		ErrorActivity error = errorScreen(MobileServer.UNKNOWN_OPERATION, "未知的交易：AndroidNoSuchOp");
		assertNull(shadowOf(error).getNextStartedActivity());// an unknown code goes back
		// Instead of starting main, the screen finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());

		// WithOutError hands the error code back in an OK reply and opens no error screen.
		HttpRespEntity quiet = replyOf(main, request(TransactionType.WithOutError, "NoSuchOp"));
		assertEquals(HttpRespResultType.HTTP_REQUEST_OK, quiet.getResult());
		assertEquals(MobileServer.UNKNOWN_OPERATION, quiet.getResultHashMap().get("errorCode"));
		assertNull(startedActivity(ErrorActivity.class));

		// Replaces the stored session id with one the server reports as timed out; the error
		// screen for that code leads back to main.
		HashMap<String, Object> gone = new HashMap<String, Object>();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("dse_sessionId", "expired");
		gone.put("parameter", parameter);
		SessionInfo.updateFromParams(gone);
		run(main, request(TransactionType.Normal, "client_HandleUserInfoOp"));
		returnsToMain(errorScreen(MobileServer.SESSION_TIMEOUT, "会话已超时，请重新进入。"));
	}

	/** https over a socket already open (a proxy's tunnel): the certificate must name the host. */
	@Test
	public void httpsOverAnOpenSocketTakesOnlyTheHostsCertificate() throws Exception {
		// keytool from the running JDK makes a PKCS12 key pair for CN localhost with a matching
		// SAN, so only the host name localhost fits the certificate.
		String store = new File(Files.createTempDirectory("tls").toFile(), "localhost.p12").getPath();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", store, "-storetype", "PKCS12", "-storepass", "secret").start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 takes any free port; the thread accepts connections and completes each handshake
		// until the socket closes, ignoring handshakes the client rejects.
		SSLServerSocket tls = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
		new Thread(() -> {
			while (!tls.isClosed()) {
				try (SSLSocket s = (SSLSocket) tls.accept()) {
					s.startHandshake();
				} catch (Exception e) {
				}
			}
		}).start();
		// the system trusts this certificate
		System.setProperty("javax.net.ssl.trustStore", store);
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		try {
			// The factory checked is the one registered for https in the shared client's scheme
			// registry.
			SchemeLayeredSocketFactory https = (SchemeLayeredSocketFactory) com.icbc.echannel.http.HttpClientFactory.getHttpClient()
					.getConnectionManager().getSchemeRegistry().getScheme("https").getSchemeSocketFactory();
			// Both calls wrap a plain socket already connected to the TLS server, as a tunnel
			// would; named localhost, the handshake and the name check pass.
			https.createLayeredSocket(new Socket("127.0.0.1", tls.getLocalPort()), "localhost", tls.getLocalPort(), null).close();
			try {
				// The same certificate offered for another name must end in SSLException.
				https.createLayeredSocket(new Socket("127.0.0.1", tls.getLocalPort()), "bank.example", tls.getLocalPort(), null);
				fail("a certificate for localhost was taken for bank.example");
			} catch (SSLException expected) {
			}
		} finally {
			// The trust store properties apply to the whole JVM, so they are cleared and the
			// server closed even when the test fails.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			tls.close();
		}
	}
}
