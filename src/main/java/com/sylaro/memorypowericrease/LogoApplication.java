/*
 * Sets up the process before any activity runs. It installs MultiDex in attachBaseContext, then
 * starts OneSignal push in onCreate with a handler that only logs details when a notification is
 * opened.
 */
package com.sylaro.memorypowericrease;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;


public class LogoApplication  extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so that classes from secondary dex files can load before
		// onCreate and the push setup touch them.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		OneSignal.startInit(this)
				.setNotificationOpenedHandler(new NotificationHandler())
				.a(true)
				.init();
	}

	private class NotificationHandler implements OneSignal.NotificationOpenedHandler {

		@Override
		public void notificationOpened(OSNotificationOpenResult result) {
			// Reads the action type and the extra payload. The handler only logs the optional
			// "customkey" value and the id of a pressed button; it does not open any screen.
			OSNotificationAction.ActionType actionType = result.action.type;
			JSONObject data = result.notification.payload.additionalData;

			if (data != null) {
				String customKey = data.optString("customkey", null);
				if (customKey != null)
					Log.i("OneSignalExample", "customkey set with value: "
							+ customKey);
			}
			if (actionType == OSNotificationAction.ActionType.ActionTaken)
				Log.i("OneSignalExample", "Button pressed with id: "
						+ result.action.actionID);
		}
	}
}
