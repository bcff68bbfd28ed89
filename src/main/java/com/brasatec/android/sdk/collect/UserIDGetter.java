/*
 * Fetches a user ID from a URL in the background and, on the UI thread, stores it in the DataStore
 * that EventUploader later reads before sending.
 */
package com.brasatec.android.sdk.collect;

import android.os.AsyncTask;
import android.util.Log;

import com.brasatec.android.sdk.db.DataStore;
import com.brasatec.android.sdk.util.HTTPUtil;

import org.json.JSONObject;

public class UserIDGetter extends AsyncTask<String, Integer, String> {
	
	private DataStore db = null;
	
	private String url;
	
	public UserIDGetter(String url, DataStore db) {
		this.url = url;
		this.db = db;
	}
	
	@Override
	protected String doInBackground(String... postData) {
		return HTTPUtil.get(this.url, "application/json");
	}
	
	@Override
	protected void onPostExecute(String s) {
		
		if (s != null) {
			
			try {
				// Expects a body such as {"userID":"abc"}; a non-JSON body or a missing key
				// throws, is logged, and leaves the stored ID unchanged.
				JSONObject json = new JSONObject(s);
				String userID = json.getString("userID");
				android.util.Log.d("upl",  "seting userID = " + (userID !=null? userID:"null" ));
				System.out.println("upl seting userID = " +(userID !=null? userID:"null" ));
				if(userID !=null){
					// In DataStoreSQLite, setUserID updates the single row created with the
					// database, overwriting any earlier ID.
					db.setUserID(userID);
				}
			}catch(Exception e){
				
				android.util.Log.d("UserIDGetter::onPostExecute::Exception",  (e.getMessage() !=null? e.getMessage():" null Message" ));
				System.out.println("UserIDGetter::onPostExecute::Exception" + (e.getMessage() !=null? e.getMessage():"null Message" ));
			}
		}
		// Logs the raw response whether or not parsing succeeded.
		if (s != null) {
			android.util.Log.d("UserIDGetter",  "Got back: " + s);
			System.out.println("UserIDGetter Got back: " +s);
			
		} else {
			
			android.util.Log.d("UserIDGetter", "POST result returned NULL");
			
		}
		
		
	}

}
