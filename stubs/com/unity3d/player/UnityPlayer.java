/*
 * Stand-in for the Unity engine, the host program that loads this library: not Unity itself. The
 * host sets currentActivity, and each message sent to a Unity object is printed as one line
 * "object.method: message" on standard output.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println(object + "." + method + ": " + message);
	}
}
