/* STAND-IN for the push SDK (see OneSignal): what the user opened and how. */
package com.onesignal;

public class OSNotificationOpenResult {
	public OSNotification notification;
	public OSNotificationAction action;

	public OSNotificationOpenResult(OSNotification notification, OSNotificationAction action) {
		this.notification = notification;
		this.action = action;
	}
}
