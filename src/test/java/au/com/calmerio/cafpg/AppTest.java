/*
 * Before every test, resets process state with Ui.newProcess, points the app at the local backend
 * through Host.backend, then launches HSMenuActivity into activity.
 */
package au.com.calmerio.cafpg;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that starts the app, as a new process, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected HSMenuActivity activity;

	@Before
	public void startApp() throws Exception {
		Ui.newProcess();
		Host.backend();
		activity = Host.start();
	}
}
