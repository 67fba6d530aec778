/* STAND-IN for the push SDK (see OneSignal): a notification's content. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
	/** The sender's custom key-value data, or null. */
	public JSONObject additionalData;

	public OSNotificationPayload(JSONObject additionalData) {
		this.additionalData = additionalData;
	}
}
