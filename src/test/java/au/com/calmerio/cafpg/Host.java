/*
 * Prepares Robolectric the way Android would start this app, launches HSMenuActivity and lets
 * tests wait until the app settles. backend() must run before start() so that Constants.base_url
 * points at the local server when the activity loads. start grants the app's requested
 * permissions, sends AsyncTasks to a real thread pool that counts them in running, sets the device
 * clock to the real time and pauses frames. waitFor then moves the main looper and clockAt forward
 * together until the app is quiet. running and clockAt are static and shared by every activity
 * started in the process.
 */
package au.com.calmerio.cafpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import au.com.calmerio.cafpg.plugins.HSAboutUsHome;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.SalonBackend;

/**
 * The host's part of a start, as Android does it for this app, shared by the launcher and the
 * tests.
 */
public class Host {

	/**
	 * Created once and kept for the rest of the JVM; tests change its data directly to alter what
	 * the app receives.
	 */
	public static SalonBackend backend;

	/** AsyncTasks handed to the executor and not yet finished. */
	private static final AtomicInteger running = new AtomicInteger();

	/** Android's default executor for an app targeting SDK 12 or lower: the thread pool. */
	private static final Executor threadPool = task -> {
		// Counted before the task is handed to the pool, so waitFor cannot see zero between
		// queueing and starting.
		running.incrementAndGet();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			try {
				task.run();
			} finally {
				// In a finally block so that a task that throws still lowers the count.
				running.decrementAndGet();
			}
		});
	};

	/** The real time that the device's clock was last brought up to. */
	private static long clockAt;

	/** Starts the backend stand-in on this machine and points the app's backend setting at it. */
	public static SalonBackend backend() throws Exception {
		if (backend == null) {
			// Port 0 lets the system choose a free port, which baseUrl then reports.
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
		// Set before the activity is built, so its first AsyncTasks already go through threadPool
		// and are counted.
		ShadowPausedAsyncTask.overrideExecutor(threadPool);
		// the device's clock shows the time of day, and frames come as it moves on
		clockAt = System.currentTimeMillis();
		SystemClock.setCurrentTimeMillis(clockAt);
		// While paused, frames only come when waitFor moves the looper forward.
		ShadowChoreographer.setPaused(true);
		final HSMenuActivity activity = Robolectric.buildActivity(HSMenuActivity.class, intent).setup().get();
		// Returns only after the menu items are loaded and the home view exists, so tests can use
		// both straight away.
		waitFor(() -> activity.getMenuItems() != null && HSAboutUsHome.bigHold != null);
		return activity;
	}

	public static HSMenuActivity start() throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), HSMenuActivity.class));
	}

	/**
	 * Runs the main looper, frame by frame with the clock, until the condition holds and the app's
	 * background work is done.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 30 seconds of real time.
		long end = System.currentTimeMillis() + 30000;
		int quietFrames = 0;
		while (quietFrames < 3) {
			// Each pass moves at least one frame, or more if more real time has passed, keeping
			// the device clock in step; with a 16 ms frame delay and 40 ms elapsed, the step is 40
			// ms.
			long step = Math.max(ShadowChoreographer.getFrameDelay().toMillis(), System.currentTimeMillis() - clockAt);
			clockAt += step;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			boolean quiet = done.getAsBoolean() && running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			// Three quiet passes in a row are needed; work that posts more work, or a task that
			// starts just after a check, resets the count.
			quietFrames = quiet ? quietFrames + 1 : 0;
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Sleeps 10 ms only while busy, giving the pool's threads time to run.
			Thread.sleep(quiet ? 0 : 10);
		}
	}
}
