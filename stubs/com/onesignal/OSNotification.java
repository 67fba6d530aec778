/* STAND-IN for the push SDK (see OneSignal): a received notification. */
package com.onesignal;

public class OSNotification {
	public OSNotificationPayload payload;

	public OSNotification(OSNotificationPayload payload) {
		this.payload = payload;
	}
}
