/* STAND-IN for the push SDK (see OneSignal): the tap on a notification or on one of its buttons. */
package com.onesignal;

public class OSNotificationAction {
	public enum ActionType { Opened, ActionTaken }

	public ActionType type;
	/** The pressed button's id, for ActionTaken. */
	public String actionID;

	public OSNotificationAction(ActionType type, String actionID) {
		this.type = type;
		this.actionID = actionID;
	}
}
