/*
 * Sends a JSON body by HTTP POST on a background thread and logs the reply on the UI thread. The
 * constructor keeps the body twice: as text for hashing and as bytes for sending. When a key is
 * present, doInBackground first appends "/hash/" and an MD5 hex digest of the body plus key to the
 * URL. It then hands the request to HTTPUtil.postToEngage and returns its string, which
 * onPostExecute logs.
 */
package com.brasatec.android.sdk.engage;

import android.os.AsyncTask;
import android.util.Log;

import com.brasatec.android.sdk.util.HTTPUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Asyncronous task to send HTTP POST requests to brasaTec Engage server
 */
public class EngagePoster extends AsyncTask<String, Integer, String> {

	private String url;
	private String engageRequestString;
	private byte[] postBodyBytes;
	private String hashKey;
	

	public EngagePoster(String url, JSONObject postBody, String hashKey) {
		this.url = url;
		this.engageRequestString = postBody.toString();
		this.postBodyBytes = postBody.toString().getBytes();
		this.hashKey = hashKey;

	}
	
	
	/**
	 * Generates the hash that is appended to the end of the Engage request
	 * @param engageRequestString - the request body
	 * @param hashSecret - used for creating the hash string
	 * @return String - the hash string
	 */
	private String hash(String engageRequestString, String hashSecret) {
		String hashString = null;
		final byte[] secret;
		try {
			// The digest input is the body text immediately followed by the secret, encoded as
			// UTF-8.
			secret = (engageRequestString + hashSecret).getBytes("UTF-8");
			MessageDigest md = java.security.MessageDigest.getInstance("MD5");
	        byte[] digest = md.digest(secret);
	        // Signum 1 makes the 16 digest bytes a non-negative number, so toString(16) gives
	        // plain hex with no minus sign.
	        BigInteger bigInt = new BigInteger(1,digest);
	        hashString = bigInt.toString(16);
	        
	        // toString(16) drops leading zeros, so a digest whose first byte is 0x0A yields only
	        // 31 digits; the padding restores the fixed width of 32.
	        while(hashString.length() < 32 ){
	          hashString = "0"+hashString;
	        }
	        
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Null only when UTF-8 or MD5 is unavailable and one of the catches above ran.
		return hashString;
	}


	
	@Override
	protected String doInBackground(String... arg) {
	
		
		
		// Without a key the body is posted to the URL exactly as given.
		if (hashKey != null) {
			String hash = hash(engageRequestString, hashKey);
			url = url + "/hash/" + hash;
		}

		
		Log.d("EngagePoster","about to do POST request on: " + url);

		// postToEngage returns the response text on 200, a {"statusCode":n} object for other
		// statuses, or "{}" when the request throws.
		return HTTPUtil.postToEngage(url, postBodyBytes, "application/json");
		
	}
	
	
	@Override
	protected void onPostExecute(String postOutput) {
		Log.d("EngagePoster", "Got back: " + postOutput);
	}
	
	
}
