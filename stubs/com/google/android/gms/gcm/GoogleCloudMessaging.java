package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (its servers are not on this host): registering gives a new
 * registration id for the senders. Messages reach the app as the broadcasts that GCM would send.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("no sender id");
		}
		// Builds the id locally from senderIds and a random UUID, contacting no server.
		return String.join(",", senderIds) + ":" + UUID.randomUUID();
	}
}
