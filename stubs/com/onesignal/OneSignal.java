/*
 * STAND-IN for the push-notification SDK, which is not served here. init() registers the builder's
 * handler; handleNotificationOpened delivers an opened notification to it, as the service does
 * when a user taps one. There is no push server behind it.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public static class Builder {
		private NotificationOpenedHandler openedHandler;

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			openedHandler = handler;
			return this;
		}

		/** A start option of the service's; the stand-in has nothing it turns on. */
		public Builder a(boolean enabled) {
			return this;
		}

		public void init() {
			OneSignal.openedHandler = openedHandler;
		}
	}

	private static NotificationOpenedHandler openedHandler;

	public static Builder startInit(Context context) {
		// The context is ignored in this stub; the SDK needs it to start.
		return new Builder();
	}

	/** Delivers an opened notification to the registered handler; false when none is registered. */
	public static boolean handleNotificationOpened(OSNotificationOpenResult result) {
		if (openedHandler == null)
			return false;
		openedHandler.notificationOpened(result);
		return true;
	}
}
