/*
 * Checks push registration and push-opened starts against two stores that share the registration
 * id as their key: the backend's devices map and the activity's SharedPreferences. The push helper
 * broadcasts a receive intent, reads the one notification it raises through Robolectric shadows,
 * and returns the intent that a tap would start. Each test then calls Ui.newProcess before
 * Host.start, so the start behaves as a cold launch with that intent and the openedBy flags in
 * Constants begin cleared.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import au.com.calmerio.cafpg.plugins.HSAboutUsHome;
import au.com.calmerio.cafpg.plugins.HSNewsAndSpecials;
import au.com.calmerio.cafpg.plugins.HSUser;
import au.com.calmerio.cafpg.plugins.HSYourBookings;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registration for push messages, and a push message opening the app at its screen. */
public class PushTest extends AppTest {

	@Test
	public void registersOnceAndPairsTheDeviceWithTheUser() throws Exception {
		SharedPreferences prefs = activity.getSharedPreferences("HSMenuActivity", Context.MODE_PRIVATE);
		String regid = prefs.getString(HSMenuActivity.PROPERTY_REG_ID, "");
		// The stored id must begin with SENDER_ID and a colon, and the same string keys the device
		// in the backend.
		assertTrue(regid.startsWith(Constants.SENDER_ID + ":"));
		assertEquals(1, prefs.getInt(HSMenuActivity.PROPERTY_APP_VERSION, 0));
		Map<String, String> device = Host.backend.devices.get(regid);
		assertEquals(android.os.Build.MODEL, device.get("devicename"));
		// The start registered the device before any user existed, so its entry has details but no
		// user_id.
		assertNull("no user to pair yet", device.get("user_id"));

		AccountTest.registered();
		String userId = HSUser.decode(activity).getUser_id();
		Ui.newProcess();
		Host.start();
		// After a user registers, a new process must reuse the stored id rather than get another,
		// and pairing writes that user's id into the existing device entry.
		assertEquals("the stored id is sent again", regid, prefs.getString(HSMenuActivity.PROPERTY_REG_ID, ""));
		assertEquals(userId, Host.backend.devices.get(regid).get("user_id"));
	}

	/** A push message as GCM delivers it; returns what the notification's tap starts. */
	private Intent push(String message) throws InterruptedException {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(activity.getPackageName());
		activity.sendBroadcast(intent.putExtra(HSMenuActivity.EXTRA_MESSAGE, message));
		Host.waitFor(() -> true);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index 0 is right only because one notification is showing; the cancelAll below keeps it
		// so for the next push.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(message, shadowOf(notification).getContentText().toString());
		notifications.cancelAll();
		// The saved intent of the notification's PendingIntent is what a tap would launch.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void pushMessageOpensTheAppAtItsScreen() throws Exception {
		AccountTest.registered();
		Intent open = push("Your booking is confirmed");
		assertEquals(HSMenuActivity.class.getName(), open.getComponent().getClassName());
		Ui.newProcess();
		Host.start(open);
		// The message text decides which dialog opens; this booking message gives the booking
		// dialog, and its positive button leads to the bookings screen.
		assertEquals("Booking Notification!", shadowOf(Ui.dialog()).getTitle());
		assertEquals("Your booking is confirmed", Ui.dialogMessage());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertSame(HSYourBookings.biggestHold, Ui.screen());

		open = push("A new reward is waiting");
		Ui.newProcess();
		Host.start(open);
		assertEquals("Rewards Notification!", shadowOf(Ui.dialog()).getTitle());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Ui.texts(Ui.screen()).contains("Your Redeemable Rewards"));

		open = push("Summer sale starts today");
		Ui.newProcess();
		Host.start(open);
		assertEquals("News Notification!", shadowOf(Ui.dialog()).getTitle());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertSame(HSNewsAndSpecials.scrollHolds, Ui.screen());

		open = push("Summer sale ends today");
		Ui.newProcess();
		Host.start(open);
		// The negative button dismisses without moving, so the home screen, the parent of
		// HSAboutUsHome.bigHold, stays showing.
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertSame(HSAboutUsHome.bigHold.getParent(), Ui.screen());

		Ui.newProcess();
		Host.start(new Intent(activity, HSMenuActivity.class).putExtra("source", "shortcut"));
		// A start with extras but no EXTRA_MESSAGE must leave the news flag false.
		assertFalse("extras without a message are no push message", Constants.openedByNewsNote);
	}

	@Test
	public void playServicesAnswerIsNoScan() throws Exception {
		activity.onActivityResult(9000, Activity.RESULT_OK, null);
		activity.onActivityResult(9000, Activity.RESULT_CANCELED, null);
		// Neither result for this request code shows a toast, unlike a cancelled scan in
		// RewardsTest, which shows one.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
