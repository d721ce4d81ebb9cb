/*
 * Application object holding one shared reference to the current activity; it is null until
 * setCurrentActivity is called, and each call replaces the one before.
 */
package au.com.calmerio.cafpg;

import android.app.Activity;
import android.app.Application;

/**
 * The application: remembers the activity that screens are built for.
 */
public class CalmeRio extends Application {

	private Activity currentActivity;

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
