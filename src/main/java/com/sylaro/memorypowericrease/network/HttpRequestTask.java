package com.sylaro.memorypowericrease.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fetches a URL off the main thread and hands the body to a ResponseListener on the main thread.
 */
public class HttpRequestTask extends AsyncTask<String, Void, String> {

	private final ResponseListener listener;
	private final int requestCode;

	/**
	 * @param message     a progress message; the screens pass ""
	 * @param context     the screen that makes the request
	 * @param params      request parameters; the screens pass an empty list
	 * @param listener    receives the body, or null on failure
	 * @param requestCode handed back to the listener
	 */
	public HttpRequestTask(String message, Context context, List params,
			ResponseListener listener, int requestCode) {
		this.listener = listener;
		this.requestCode = requestCode;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// Only the first URL is fetched; any exception on the way, including a bad URL or a
			// timeout, ends in the catch and hands on null.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Any status but 200 gives null, so the listener cannot tell a refused request
				// from a failed connection.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
				// The body is always decoded as UTF-8, whatever the response declares.
				return body.toString("UTF-8");
			} finally {
				// Runs on the 200 path and on the early null return alike.
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("HttpRequestTask", "request failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread; the listener gets null for every failure and must handle it.
		listener.onResponse(result, requestCode);
	}
}
