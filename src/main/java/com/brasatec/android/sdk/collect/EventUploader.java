/*
 * Runs in the background to send stored events to a collection server in one batch. It claims up
 * to a batch of records from the DataStore, stamps each with the stored user ID, and posts them as
 * {"eventList":[...]}, optionally with an MD5 hash of the body plus a secret in the URL.
 * Afterwards every claimed record is deleted on success or released for a later run otherwise.
 */
package com.brasatec.android.sdk.collect;

import android.os.AsyncTask;
import android.util.Log;

import com.brasatec.android.sdk.db.DataStore;
import com.brasatec.android.sdk.db.DataStoreRecord;
import com.brasatec.android.sdk.util.HTTPUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader extends AsyncTask<String, Integer, String>{

	private DataStore db;
	private String url;
	private String secretKey;


	/**
	 * Upper limit passed to getRecords; larger backlogs take several runs.
	 */
	private final int NUMBER_OF_RECORDS_IN_A_BATCH = 1000;

	public EventUploader(DataStore db, String url) {
		this.db = db;

		this.url = url;
		this.secretKey = null;

	}


	public EventUploader(DataStore db, String url, String secretKey) {
		this.db = db;
		this.url = url;
		this.secretKey = secretKey;
	}

	/**
	 * Hashes msg followed by secret as UTF-8 bytes. BigInteger drops leading zero digits, so a
	 * digest starting with byte 0x0f gives 31 hex characters until the loop pads it to 32. Returns
	 * null if UTF-8 or MD5 is unavailable.
	 */
	private String hash(String msg, String secret) {
		String hash = null;

		try {
			byte[] bytes = (msg + secret).getBytes("UTF-8");
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] digested = digest.digest(bytes);
			hash = new BigInteger(1, digested).toString(16);

			while (hash.length() < 32) {
				hash = "0" + hash;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hash;
	}

	@Override
	protected String doInBackground(String... arg0) {

		Boolean result = false;

		// getRecords marks these rows as taken, so every path below must either delete or unmark
		// them.
		List<DataStoreRecord> records = db.getRecords(NUMBER_OF_RECORDS_IN_A_BATCH);

		Log.d("records", "number of records retrieved = " + records.size());
		String userID = db.getUserID();
		//userID can not be null to assemble array
		JSONArray eventList = new JSONArray();
		// Without a user ID the list stays empty, which sends control to the final unmark branch.
		if(userID !=null){
			if(records.size()>0){

				for (DataStoreRecord dsr : records){
					Log.d("records", "row " + dsr.getTableId());
					String event = dsr.getEvent();
					Log.d("records", "event " + event);
					Log.d("records", "adding userID");
					JSONObject newEvent;
					try {
						// A record that is not valid JSON is skipped here but stays in records, so
						// it is deleted or unmarked with the batch.
						newEvent = new JSONObject(event);
						newEvent.put("userID", userID);
						eventList.put(newEvent);
						event = newEvent.toString();
						Log.d("records", "event " + event);
						System.out.println("ADDED TO EVENTLIST Event: "+ event);
					} catch (JSONException e) {
						System.out.println("Exception adding UserID to event?: " + event);
						e.printStackTrace();
					}

				}
			}
		}

		if(eventList.length()>0){


			JSONObject entireEvent = new JSONObject();

			try {
				entireEvent.put("eventList", eventList);
			} catch (JSONException e) {
				System.out.println("Exception adding JSON eventList array to JSON Object "+eventList.toString());
				e.printStackTrace();
			}

			// The hash covers exactly the string that is posted, so both toString calls must
			// produce the same text.
			if (secretKey != null) {
				// If there is a secret key set, we post the hash to the server
				// along with the event collection data...

				String hash = hash(entireEvent.toString(), secretKey);
				android.util.Log.i("hash", hash);

				try {

					result = HTTPUtil.post(url + "/bulk/hash/" + hash, entireEvent.toString().getBytes(), "application/json");

				} catch (Exception e) {
					android.util.Log.w("uploader", "exception - " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				try {

					result = HTTPUtil.post(url + "/bulk", entireEvent.toString().getBytes(), "application/json");
				} catch (Exception e) {
					android.util.Log.w("uploader", "exception - " + e.getMessage());
					e.printStackTrace();
				}
			}

			android.util.Log.d("uploader", "Uploaded to Collect Result Successful = " + result);

			System.out.println("url = " + url);
			System.out.println("event = " + entireEvent.toString());


			// result stays false if post threw, so exceptions also lead to unmarking.
			if (result) {
				android.util.Log.d("uploader", "deleting " + records.size() + " records");
				for (DataStoreRecord r : records){
					db.deleteRecord(r.getTableId());
				}
			}
			else {
				android.util.Log.d("uploader", "un-marking " + records.size() + " records, so we can try again later");
				for (DataStoreRecord r : records){
					db.unmarkRecord(r.getTableId());
				}
			}
		}
		else {
			// Nothing was sent (no user ID yet, or no record parsed): release the claimed rows.
			for (DataStoreRecord r : records){
				db.unmarkRecord(r.getTableId());
			}
		}
		return null;
	}



}
