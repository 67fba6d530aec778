package com.sylaro.memorypowericrease.network;

/**
 * Receives the body that an HttpRequestTask fetched, on the main thread.
 */
public interface ResponseListener {

	/**
	 * @param result      the response body, or null when the request failed
	 * @param requestCode the code the task was made with
	 */
	void onResponse(String result, int requestCode);
}
