/*
 * Covers the update prompt and app downloads by starting the app and tapping main screen icons.
 * serverVersion writes version.properties under dataDir, and the After method deletes it so each
 * test starts from the default server version. Helpers find a showing dialog by its text, tap an
 * icon by the MenuEntity in its tag, skip started intents until one with a wanted action, and
 * register an installed package with a launcher activity. assertInstallerOpens compares the
 * downloaded file on external storage with the served APK byte for byte.
 */
package com.icbc.echannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.activity.init.LoadingActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.service.AppUpdateChecker;
import com.icbc.echannel.pojo.MenuEntity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/** Update prompt at start and the "update" menu; third-party app, selfreg and mobile-bank downloads. */
public class UpdateAndDownloadTest extends AppTestBase {

	@After
	public void backToTheShippedVersion() {
		// Runs after every test, so a version written by serverVersion never carries into the
		// next; delete on a missing file just returns false.
		new File(dataDir, "version.properties").delete();
	}

	/** Switches the stand-in to another client version. */
	static void serverVersion(int code, String force) throws Exception {
		// The name is built from the code, so 1001 gives 1.0.1001, the text the update dialog
		// shows.
		Files.write(new File(dataDir, "version.properties").toPath(),
				("serverVersionCode=" + code + "\nserverVersionName=1.0." + code + "\nforceUpdate=" + force + "\n").getBytes("UTF-8"));
	}

	/** The showing dialog whose texts hold the given text. */
	static AlertDialog dialogWith(String text) throws Exception {
		return waitFor(() -> {
			// Searches every shown dialog rather than the latest, since another dialog may open
			// after the wanted one.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()
						&& StartTest.texts(d.getWindow().getDecorView(), new ArrayList<String>()).toString().contains(text)) {
					return (AlertDialog) d;
				}
			}
			return null;
		});
	}

	/** Taps the main screen's icon of the given menu id. */
	static void tap(View view, String id) {
		// Clicks every matching view in the tree, not only the first, but does not search inside a
		// view that matched.
		if (view.getTag() instanceof MenuEntity && id.equals(((MenuEntity) view.getTag()).getId())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tap(((ViewGroup) view).getChildAt(i), id);
			}
		}
	}

	/** The next started activity intent with the given action, passing over others. */
	static Intent started(final String action) throws Exception {
		return waitFor(() -> {
			Intent next;
			// Intents without the action are used up, so a later call cannot see them.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (action.equals(next.getAction())) {
					return next;
				}
			}
			return null;
		});
	}

	/** Waits for the installer to be opened on the downloaded file, which holds the stand-in's APK. */
	static void assertInstallerOpens(String fileName, String served) throws Exception {
		Intent installer = started(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		// The installer intent names the file by its path and the APK MIME type.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(file.getAbsolutePath(), installer.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(dataDir, "apk/" + served).toPath()), Files.readAllBytes(file.toPath()));
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
	}

	static void installed(String packageName) {
		// Registers both the package and a launcher activity named package.Main, so a launch by
		// package resolves.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
	}

	@Test
	public void updateAtStartCanBePostponedAndTheUpdateMenuShowsItAgain() throws Exception {
		// 1001 with force 0 offers postponing, as the last test's first case shows.
		serverVersion(1001, "0");
		launch(server.url());
		AlertDialog update = dialogWith("发现新客户端版本： 1.0.1001");
		// Postponing lets the start go on to main, and the update menu then opens a new dialog.
		click(update, AlertDialog.BUTTON_NEGATIVE);
		MainActivity main = waitFor(() -> startedActivity(MainActivity.class));
		tap(main.getWindow().getDecorView(), "update");
		assertTrue(dialogWith("发现新客户端版本： 1.0.1001") != update);
	}

	@Test
	public void updateDownloadsTheClientWithProgressAndOpensTheInstaller() throws Exception {
		serverVersion(1001, "1");
		launch(server.url());
		click(dialogWith("发现新客户端版本"), AlertDialog.BUTTON_POSITIVE);
		// The client update is saved under a different name than the served file.
		assertInstallerOpens("ICBCAndroidEChannel_install.apk", "ICBCAndroidEChannel.apk");
		// The progress dialog reached its max of 100 and was closed after the download.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(100, progress.getMax());
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void failedUpdateDownloadShowsTheNetworkError() throws Exception {
		serverVersion(1001, "1");
		launch(server.url());
		AlertDialog update = dialogWith("发现新客户端版本");
		// Moving the APK away makes the download fail; the finally block puts it back for the
		// tests that follow.
		new File(dataDir, "apk/ICBCAndroidEChannel.apk").renameTo(new File(dataDir, "held.apk"));
		try {
			click(update, AlertDialog.BUTTON_POSITIVE);
			dialogWith("网络错误，客户端版本下载失败。");
		} finally {
			new File(dataDir, "held.apk").renameTo(new File(dataDir, "apk/ICBCAndroidEChannel.apk"));
		}
	}

	@Test
	public void updateMenuWithoutANewVersionSaysItIsTheLatest() throws Exception {
		// the installed client is newer than the server's
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.icbc.echannel").versionCode = 1002;
		serverVersion(1001, "0");
		MainActivity main = startToMain();
		tap(main.getWindow().getDecorView(), "update");
		dialogWith("目前已是最新版本。");
	}

	@Test
	public void installedThirdPartyAppIsLaunched() throws Exception {
		// With the package installed the icon launches it instead of offering a download.
		installed("com.example.thirdapp");
		MainActivity main = startToMain();
		tap(main.getWindow().getDecorView(), "third_game");
		assertEquals("com.example.thirdapp", started(Intent.ACTION_MAIN).getComponent().getPackageName());
	}

	@Test
	public void missingThirdPartyAppIsOfferedDownloadedAndInstalled() throws Exception {
		MainActivity main = startToMain();
		tap(main.getWindow().getDecorView(), "third_game");
		// Accepting the offer downloads ThirdApp.apk to temp.apk and opens the installer.
		click(dialogWith("您尚未安装小游戏，是否立即下载安装？"), AlertDialog.BUTTON_POSITIVE);
		assertInstallerOpens("temp.apk", "ThirdApp.apk");
	}

	@Test
	public void failedThirdPartyDownloadShowsTheDownloadFailedDialog() throws Exception {
		MainActivity main = startToMain();
		// As above, moving ThirdApp.apk away makes the download fail until the finally block
		// restores it.
		new File(dataDir, "apk/ThirdApp.apk").renameTo(new File(dataDir, "held.apk"));
		try {
			tap(main.getWindow().getDecorView(), "third_game");
			click(dialogWith("您尚未安装小游戏"), AlertDialog.BUTTON_POSITIVE);
			dialogWith("网络错误，程序下载失败。");
		} finally {
			new File(dataDir, "held.apk").renameTo(new File(dataDir, "apk/ThirdApp.apk"));
		}
	}

	@Test
	public void appWithOnlyADownloadUrlIsOfferedInTheBrowser() throws Exception {
		MainActivity main = startToMain();
		tap(main.getWindow().getDecorView(), "third_pay");
		click(dialogWith("您尚未安装便民缴费"), AlertDialog.BUTTON_POSITIVE);
		// The browser is opened on the download url, built from server.url().
		assertEquals(server.url() + "/pages/portal.html?menu=payapp", started(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void selfregDownloadsTheMobileBankThenOpensItsUri() throws Exception {
		MainActivity main = startToMain();
		tap(main.getWindow().getDecorView(), "selfreg");
		click(dialogWith("您尚未安装手机银行"), AlertDialog.BUTTON_POSITIVE);
		assertInstallerOpens("temp.apk", "MobileBank.apk");
		// Once the mobile bank is installed, the same icon opens its selfreg URI.
		installed("com.example.mobilebank");
		tap(main.getWindow().getDecorView(), "selfreg");
		assertEquals("mobilebank://selfreg", started(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void goToMobileBankDownloadsTheMobileBankApk() throws Exception {
		MainActivity main = startToMain();
		tap(main.getWindow().getDecorView(), "life_shop");
		// This icon's dialog offers the mobile bank download, which is saved to temp.apk like the
		// others.
		click(dialogWith(main.getString(R.string.not_support_tip1)), AlertDialog.BUTTON_POSITIVE);
		assertInstallerOpens("temp.apk", "MobileBank.apk");
	}

	/** "暂不更新" only when the update is not forced and the server is one version ahead at most. */
	@Test
	public void postponingIsOfferedOnlyForAnUnforcedUpdateOneVersionAhead() throws Exception {
		// Calls showUpdateDialog directly with config saved for each case, so no start flow or
		// server is needed.
		BaseActivity activity = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup().get();
		// Each row is version code, force flag and whether the negative button shows: 1001
		// unforced offers it, 1002 unforced and 1001 forced do not.
		Object[][] cases = { { "1001", "0", true }, { "1002", "0", false }, { "1001", "1", false } };
		for (Object[] c : cases) {
			HashMap<String, String> config = new HashMap<String, String>();
			config.put("serverVersionCode", (String) c[0]);
			config.put("forceUpdate", (String) c[1]);
			ServerConfig.saveServerConfig(config);
			new AppUpdateChecker(activity, new Handler()).showUpdateDialog();
			AlertDialog dialog = dialogWith("发现新客户端版本");
			// The failure message names the case as code/force.
			assertEquals(c[0] + "/" + c[1], c[2], dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
			dialog.dismiss();
		}
	}
}
