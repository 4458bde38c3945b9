// Stand-in for the Unity engine's UnityPlayer (Unity hosts the game and is not rebuilt here):
// keeps and logs each message the Java side sends to the game's scripts.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** Every message sent, as "gameObject.method(message)", oldest first. */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		synchronized (messages) {
			messages.add(line);
		}
		Log.i("UnityPlayer", line);
	}
}
