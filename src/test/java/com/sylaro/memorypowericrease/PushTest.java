/*
 * Checks the push-notification open handler. A notification is built with a "customkey" payload
 * value and a pressed action button, then passed to OneSignal.handleNotificationOpened. The
 * handler must return true and log both values, in that order, under the "OneSignalExample" tag.
 */
package com.sylaro.memorypowericrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class PushTest extends GameTest {

	@Test
	public void openedNotificationLogsItsCustomKeyAndPressedButton() throws Exception {
		OSNotificationOpenResult opened = new OSNotificationOpenResult(
				new OSNotification(new OSNotificationPayload(new JSONObject().put("customkey", "spring-sale"))),
				new OSNotificationAction(OSNotificationAction.ActionType.ActionTaken, "play-now"));

		assertTrue(OneSignal.handleNotificationOpened(opened));

		// Only the message texts are compared, so log level and time do not matter.
		List<String> logged = ShadowLog.getLogsForTag("OneSignalExample").stream()
				.map(log -> log.msg).collect(Collectors.toList());
		assertEquals(List.of("customkey set with value: spring-sale", "Button pressed with id: play-now"), logged);
	}
}
