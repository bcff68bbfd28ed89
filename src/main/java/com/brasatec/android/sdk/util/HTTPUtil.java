/*
 * Static helpers that each build a new Apache DefaultHttpClient, set a fixed User-Agent and run
 * one blocking GET, POST or PUT. Because they block, callers run them off the UI thread, as
 * EngagePoster does. Outcomes come back only as return values: a body or null from get, a "got any
 * status" flag from post and put, and a JSON-shaped string from postToEngage. IOExceptions are
 * printed and never rethrown.
 */
package com.brasatec.android.sdk.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Class to make HTTP GET, POST and PUT requests
 *
 */
public class HTTPUtil {

	/**
	 * asset becomes the Accept header; the body is returned only for status 200, and any other
	 * status or an IOException yields null.
	 */
	public static String get(String url, String asset) {
		
		// A 1 KB chunk buffer, reused for every read of the response stream.
		byte[] bucket = new byte[1024];
		String responseBucket = null;

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		
		get.setHeader("User-Agent", "brasaTec Android SDK");		
		get.setHeader("Accept", asset);
		
		
		final HttpResponse response;
		StatusLine statusLine;

		try {

			response = client.execute(get);

			statusLine = response.getStatusLine();


			switch(statusLine.getStatusCode()) {

			case HttpStatus.SC_OK:

				// read serially segmented bytes of the response into the bucket
				InputStream responseInputStream = response.getEntity().getContent();	
				ByteArrayOutputStream responseByteStream = new ByteArrayOutputStream();

				// Reads until read returns -1 at end of stream, copying only the n bytes actually
				// filled in each round.
				for (int n;(n = responseInputStream.read(bucket)) != -1;)
					responseByteStream.write(bucket, 0, n);

				// Decodes the collected bytes with the platform default charset.
				responseBucket = new String(responseByteStream.toByteArray());
				break;

			default:
				Log.e("HTTPUtil-get", "status code is not 200: " + statusLine.getStatusCode());

			}

		} catch (IOException e) {
			// handle for issues connecting to the server
			e.printStackTrace();
		}
		
		return responseBucket;
	}

	/**
	 * Send POST request with bytes as the payload
	 * @param urlString to send request to
	 * @param bytes to send to the server
	 * @param asset the content type, also sent as the Accept header
	 * @return boolean noting if the server returned a response or not
	 */
	public static Boolean post(String urlString, byte[] bytes, String asset) {

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost post = new HttpPost(urlString);
		post.setHeader("User-Agent", "brasaTec Android SDK");
		post.setHeader("Accept", asset);

		// loading bytes into a byte array used as the POST body
		final ByteArrayEntity postBody = new ByteArrayEntity(bytes);

		postBody.setContentType(asset);
		post.setEntity(postBody);

		HttpResponse response = null;
		int statusCode = 0;

		try {
			response = httpclient.execute(post);
			statusCode = response.getStatusLine().getStatusCode();
			Log.d("HTTPUtil", "Status code = " + statusCode);
		} catch (IOException e) {
			e.printStackTrace();
		}


		// Any HTTP status counts as success, including 404 or 500; only an IOException before a
		// status arrives leaves 0 and gives false.
		return statusCode == 0 ? false : true;
	}

	
	public static String postToEngage(String urlString, byte[] bytes, String asset) {

		byte[] bucket = new byte[1024];
		// Stays "{}" if execute or reading throws, so the caller always receives a JSON-shaped
		// string.
		String serverOut = "{}";
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpPost post = new HttpPost(urlString);
		post.setHeader("User-Agent", "brasaTec Android SDK");
		post.setHeader("Accept", asset);

		ByteArrayEntity postBody = new ByteArrayEntity(bytes);

		
		postBody.setContentType(asset);
				
		
		post.setEntity(postBody);

		HttpResponse response = null;
		int statusCode = 0;

		try {
			response = httpclient.execute(post);
			
			statusCode = response.getStatusLine().getStatusCode();
			Log.d("HTTPUtil", "Status code = " + statusCode);
			
			// The body is read only for 200; for any other status the code is wrapped instead, so
			// 503 becomes {"statusCode":503}.
			if (statusCode == HttpStatus.SC_OK) {

			// read serially segmented bytes of the response into the bucket
			InputStream responseInputStream = response.getEntity().getContent();
			
			ByteArrayOutputStream responseByteStream = new ByteArrayOutputStream();

			for (int n;(n = responseInputStream.read(bucket)) != -1;)
				responseByteStream.write(bucket, 0, n);

			// If reading fails midway, the IOException leaves serverOut as "{}" even though the
			// status was 200.
			serverOut = new String(responseByteStream.toByteArray());}
			else { serverOut = "{\"statusCode\":" + statusCode + "}" ;}
			
		} catch (IOException e) {
			e.printStackTrace();
		}


		return serverOut;
	}
	
	/**
	 * Sends a String over HTTP PUT
	 * @param urlString to handle the http url
	 * @param responseString to handle the raw unsent string
	 * @return boolean noting if the server returned a response or not
	 */
	public static boolean put(String urlString, String responseString) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPut put = new HttpPut(urlString);
		put.setHeader("User-Agent", "brasaTec Android SDK");
		put.setHeader("Content-Type", "application/json");

		int statusCode = 0;
		// UnsupportedEncodingException from the StringEntity constructor is a subclass of
		// IOException, so the catch below also handles it.
		try {

			// set the put body as payload from the string to be sent
			put.setEntity(new StringEntity(responseString));

			HttpResponse response = httpclient.execute(put);
			statusCode = response.getStatusLine().getStatusCode();

			Log.d("HTTPUtil", "Status code = " + statusCode);



		} catch (IOException e) {
			e.printStackTrace();
		}


		Log.d("http put", "statusCode = " + statusCode);
		// Same rule as post: true whenever any status line was received.
		return statusCode == 0 ? false : true;
	}
	
}
