/*
 * Subclasses inherit a per-test lifecycle. Before each test, the server is started once per class
 * on copied data, AsyncTasks and AQuery fetches are routed onto one single-thread executor, and
 * static app state is reset. After each test, pending work is drained and the database closed.
 * Helpers drive the app through its real launch dialogs, poll the main looper until a condition
 * holds, pick started activities from Robolectric's queue and save screenshots.
 */
package com.icbc.echannel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.icbc.echannel.activity.init.LoadingActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.application.Constants;
import com.icbc.echannel.server.MobileServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the mobile server stand-in on a copy of its data, and gives each test a fresh process:
 * the app's static state is put back as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static MobileServer server;
	protected static File dataDir;
	/** Runs the app's background work, AsyncTasks and AQuery's fetches, one at a time. */
	private static final ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	@Before
	public void startServerAndResetApp() throws Exception {
		// Only the first test of a class starts the server, since stopServer clears the field
		// after the class. Each start copies the data again, so server writes never touch
		// stubs/server/data.
		if (server == null) {
			dataDir = Files.createTempDirectory("mobileserver").toFile();
			copy(new File("stubs/server/data").toPath(), dataDir.toPath());
			server = MobileServer.start(dataDir);
		}
		// Both the AsyncTask executor and AQuery's static fetchExe point at requests, so
		// finishRequests sees all background work by counting its tasks.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		field("com.androidquery.callback.AbstractAjaxCallback", "fetchExe").set(null, requests);
		resetStatics();
		// resetStatics does not cover Constants, so the address is cleared here.
		Constants.serverUrl = "";
	}

	@After
	public void closeDatabase() throws Exception {
		// Work is drained first so that no background task touches the database after it closes.
		finishRequests();
		com.icbc.echannel.storage.DatabaseHelper.closeDatabase();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private static void copy(Path from, Path to) throws Exception {
		// Files.walk lists a directory before its contents, so each target directory exists before
		// files are copied into it. The root maps onto dataDir itself.
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			Path t = to.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(t);
			} else {
				Files.copy(p, t);
			}
		}
	}

	/** What a new process has: no singletons' state, no caches, no open database. */
	protected static void resetStatics() throws Exception {
		finishRequests();
		// The instance fields are static final and cannot be replaced, so renew resets the
		// existing object in place.
		renew("com.icbc.echannel.application.ServerConfig");
		renew("com.icbc.echannel.application.SessionInfo");
		((Stack<?>) field("com.icbc.echannel.application.AppManager", "activityStack").get(null)).clear();
		// Each name must match a declared field exactly, or getDeclaredField throws
		// NoSuchFieldException and every test fails in setup.
		for (String name : new String[] { "mainMenuLists", "mainMenuById", "subMenuLists", "subMenuById", "menuCache" }) {
			field("com.icbc.echannel.service.ICBCAllMenuService", name).set(null, null);
		}
		field("com.icbc.echannel.service.ICBCNavigationService", "backStack").set(null, null);
		field("com.icbc.echannel.storage.DatabaseHelper", "instance").set(null, null);
		// Points DeviceUtil at the application Robolectric created for this test rather than one
		// left from an earlier test.
		field("com.icbc.echannel.http.DeviceUtil", "appInstance").set(null, RuntimeEnvironment.getApplication());
		field("com.icbc.echannel.view.PagedScrollView", "scrollHeightCache").set(null, 0);
		com.icbc.echannel.service.AppUpdateChecker.updateAvailable = false;
	}

	private static Field field(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void renew(String cls) throws Exception {
		Class<?> c = Class.forName(cls);
		// A fresh object from the private constructor supplies the initial values. Each non-static
		// field is copied onto the shared instance; for example, ServerConfig.inited returns to
		// false and serverConfig to a new empty map.
		Object current = field(cls, "instance").get(null);
		Constructor<?> constructor = c.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object fresh = constructor.newInstance();
		for (Field f : c.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(current, f.get(fresh));
			}
		}
	}

	/** Runs the main looper until the condition holds: requests run on real background threads. */
	protected static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// null and Boolean.FALSE mean keep waiting. Any other value, such as a dialog or TRUE,
			// ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the requests started so far finish and hand on their results, which may start more. */
	private static void finishRequests() throws Exception {
		do {
			// A result posted to the main looper may start another request. The counts are
			// therefore compared again after idling, and the loop repeats until no new task has
			// appeared.
			waitFor(() -> requests.getTaskCount() == requests.getCompletedTaskCount());
			shadowOf(Looper.getMainLooper()).idle();
		} while (requests.getTaskCount() != requests.getCompletedTaskCount());
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a showing dialog that holds the given view id, or a list when the id is 0. */
	protected static AlertDialog waitForDialog(final int viewId) throws Exception {
		return waitFor(() -> {
			AlertDialog d = latestDialog();
			// viewId 0 accepts any showing dialog that has a list view, as the server-choice
			// dialog in launch does.
			return d != null && d.isShowing() && (viewId == 0 ? d.getListView() != null : d.findViewById(viewId) != null) ? d : null;
		});
	}

	/** The launcher intent that the manifest declares. */
	protected static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/**
	 * Launches LoadingActivity as the launcher does, picks the first test server entry, types the
	 * address into the address dialog and lets the Init request run.
	 */
	protected static ActivityController<LoadingActivity> launch(String address) throws Exception {
		// setup() takes the activity through create, start, resume and visible.
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup();
		AlertDialog serverDialog = waitForDialog(0);
		shot("server-dialog", serverDialog.getWindow().getDecorView());
		serverDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog addressDialog = waitForDialog(R.id.edittext);
		EditText input = (EditText) addressDialog.findViewById(R.id.edittext);
		input.setText(address);
		shot("address-dialog", addressDialog.getWindow().getDecorView());
		addressDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Returns without waiting for the Init request; callers wait for its outcome themselves.
		return loading;
	}

	/** Launches against the server stand-in and waits for the main screen. */
	protected static MainActivity startToMain() throws Exception {
		launch(server.url());
		// Polls until a MainActivity start intent appears among those the app issued.
		return waitFor(() -> startedActivity(MainActivity.class));
	}

	/** Builds and shows the activity of the given class that the app started, passing over others. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startedActivity(Class<T> cls) {
		Intent next;
		// Every intent taken from the queue is consumed, so non-matching ones are gone for later
		// calls. null is returned once the queue is empty.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
				return Robolectric.buildActivity(cls, next).setup().get();
			}
		}
		return null;
	}

	/** Draws a view's real pixels into target/screens/NAME.png, prints its path and returns it. */
	protected static File shot(String name, View view) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		// A view that has not been laid out has width 0. The path is then returned without
		// writing, so the file may not exist.
		if (view.getWidth() == 0) {
			return file;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
		return file;
	}
}
