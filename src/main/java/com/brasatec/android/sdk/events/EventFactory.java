/*
 * Builds analytics events as JSON strings and passes each one to the DataStore for saving. The
 * constructor fixes the user and session. Platform, SDK version and registration ID come later
 * through setters, and only events created after a setter call carry that value. Each event holds
 * its name, the session, a local timestamp to the millisecond, and a params object with the
 * caller's params plus those automatic fields.
 */
package com.brasatec.android.sdk.events;

import android.util.Log;

import com.brasatec.android.sdk.db.DataStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFactory {

	private final String EVENT_NAME = "eventName";
	private final String EVENT_TIMESTAMP = "eventTimestamp";
	private final String EVENT_PARAMS = "eventParams";
	private final String SESSION_ID = "sessionID";
	public static final String USER_ID = "userID";
	private final String PLATFORM = "platform";
	private final String SDK_VERSION = "sdkVersion";
	private final String REGISTRATION_ID = "androidRegistrationID";

	private String userID;
	private String sessionID;
	private String platform;
	private String sdkVersionValue;
	private String registrationID;
	private DataStore db;
	

	public EventFactory(DataStore dataStore, String userID, String sessionID) {
		this.db = dataStore;
		this.userID = userID;
		// A null user ID is never passed to the store.
		if (this.userID != null)
			db.setUserID(userID);
		this.sessionID = sessionID;
	}


	
	
	/**
	 * Creates an event without parameters and saves it
	 * @param eventName
	 *            - the name of the event
	 */
	public void createEvent(String eventName) {
		createEvent(eventName, null);
	}

	/**
	 * Creates an event and saves it
	 * @param eventName
	 *            - the name of the event
	 * @param eventParams
	 *            - the event parameters, may be null
	 */
	public void createEvent(String eventName, JSONObject eventParams) {		
		// A null name is dropped silently and nothing is saved.
		if(eventName != null) db.saveRecord(createEventFromName(eventName, eventParams));
	}


	/**
	 * appends all custom params + automatically attached params here
	 * @param eventName
	 * @param eventParams
	 * @return the event as a JSON string
	 */
	private String createEventFromName(String eventName, JSONObject eventParams) {
		
		JSONObject event = new JSONObject();
		
		// A caller-supplied params object is changed in place: platform, sdkVersion and possibly
		// the registration ID are added to that same instance.
		if (eventParams == null) eventParams = new JSONObject();
				
		try {
			
			event.put(EVENT_NAME, eventName);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

			
			// add the platform
			eventParams.put(PLATFORM, platform);
			
			// add the SDK version
			eventParams.put(SDK_VERSION, sdkVersionValue);
			
			
			// The registration ID goes only into the event named exactly "gameStarted", and only
			// after setRegistrationID has given it a value.
			if (registrationID != null && "gameStarted".equals(eventName)) {
				eventParams.put(REGISTRATION_ID, registrationID);
			}
			
			
			// org.json's put removes the key when the value is null, so an unset session, platform
			// or version is left out rather than stored as JSON null.
			event.put(SESSION_ID, sessionID);
			// Formatted in the device's default time zone, with three millisecond digits.
			event.put(EVENT_TIMESTAMP, sdf.format(new Date()));
			event.put(EVENT_PARAMS, eventParams);

		} catch (JSONException e) {
			// After a JSONException the partly built event is still logged and returned for
			// saving.
			e.printStackTrace();
		}
		
		Log.i("eventFactory :: Created Event", event.toString());

		return event.toString();
	}





	public void setPlatform(String platform) {
		this.platform = platform;
	}




	public void setRegistrationID(String registrationID) {
		this.registrationID = registrationID;		
	}
	
	public void setSdkVersion(String sdkVersionValue) {
		this.sdkVersionValue = sdkVersionValue;
	}
	


	}
