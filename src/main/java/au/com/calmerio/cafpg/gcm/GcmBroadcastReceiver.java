/*
 * Turns each incoming broadcast that carries a message extra into a notification, and tapping the
 * notification opens HSMenuActivity with the same message. A shared counter gives each
 * notification its own id, so new ones don't replace older ones.
 */
package au.com.calmerio.cafpg.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;

/**
 * Receives push messages and shows each as a notification that opens the app with the message.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(HSMenuActivity.EXTRA_MESSAGE);
		// Broadcasts without the extra are ignored.
		if (message == null) {
			return;
		}
		// Used both as the PendingIntent request code and as the notification id; with one fixed
		// code, FLAG_UPDATE_CURRENT would overwrite the earlier notification's message.
		int id = HSMenuActivity.msgId.incrementAndGet();
		Intent open = new Intent(context, HSMenuActivity.class);
		open.putExtra(HSMenuActivity.EXTRA_MESSAGE, message);
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP clears
		// anything above an existing HSMenuActivity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notification once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
