/*
 * Wires the SDK together. The constructor opens the SQLite store, builds the event factory on it
 * with a fresh session UUID, and may start a background user-ID fetch. uploadStoredEvents then
 * drains that same store to the collect URL. The factory and every uploader share the one store
 * instance, so close() must be the last call.
 */
package com.brasatec.android.sdk;

import android.content.Context;

import com.brasatec.android.sdk.collect.EventUploader;
import com.brasatec.android.sdk.collect.UserIDGetter;
import com.brasatec.android.sdk.db.DataStore;
import com.brasatec.android.sdk.db.DataStoreSQLite;
import com.brasatec.android.sdk.events.EventFactory;

import java.util.UUID;

/**
 * Entry of the SDK. Events go to <collectHostname>/<environmentKey>/bulk, the user ID comes from
 * <collectHostname>/<environmentKey>/userID. The engage host is not used here: EngagePoster takes
 * its URL from its caller.
 */
public class deltaDNASDK {

	private static final String PLATFORM = "ANDROID";
	private static final String SDK_VERSION = "Android SDK v1.0";

	private DataStore db;
	private EventFactory eventFactory;
	private String collectURL;
	private String secretKey;

	public deltaDNASDK(Context context, String environmentKey, String collectHostname,
			String engageHostname, String secretKey, String userID) {
		this.db = new DataStoreSQLite(context);
		this.collectURL = collectHostname + "/" + environmentKey;
		this.secretKey = secretKey;

		eventFactory = new EventFactory(db, userID, UUID.randomUUID().toString());
		eventFactory.setPlatform(PLATFORM);
		eventFactory.setSdkVersion(SDK_VERSION);
		// The registration ID is read from the store only once, here at construction.
		eventFactory.setRegistrationID(db.getRegistrationID());

		// EventUploader sends nothing until a user ID is stored.
		if (userID == null && db.getUserID() == null) {
			new UserIDGetter(collectURL + "/userID", db).execute();
		}
	}

	public EventFactory getEventFactory() {
		return eventFactory;
	}

	public void uploadStoredEvents() {
		new EventUploader(db, collectURL, secretKey).execute();
	}

	public void close() {
		db.close();
	}
}
