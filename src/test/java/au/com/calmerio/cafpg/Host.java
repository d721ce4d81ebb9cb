package au.com.calmerio.cafpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import au.com.calmerio.cafpg.plugins.HSAboutUsHome;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.SalonBackend;

/**
 * The host's part of a start, as Android does it for this app, shared by the launcher and the
 * tests.
 */
public class Host {

	public static SalonBackend backend;

	/** Starts the backend stand-in on this machine and points the app's backend setting at it. */
	public static SalonBackend backend() throws Exception {
		if (backend == null) {
			backend = new SalonBackend(0);
		}
		Constants.base_url = backend.baseUrl();
		return backend;
	}

	/** Starts HSMenuActivity and waits for its menu and home screen. */
	public static HSMenuActivity start(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// granted at install, as Android does for an app targeting below 23
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Android's default executor for an app targeting 12 or lower
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		final HSMenuActivity activity = Robolectric.buildActivity(HSMenuActivity.class, intent).setup().get();
		waitFor(() -> activity.getMenuItems() != null && HSAboutUsHome.bigHold != null);
		return activity;
	}

	public static HSMenuActivity start() throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), HSMenuActivity.class));
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
