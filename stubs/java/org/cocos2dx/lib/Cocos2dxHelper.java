/*
 * Stand-in for the game engine's bridge to the C++ game, which can't be had here: each message
 * is logged (tag Cocos2dxHelper) so that a run shows it, and no query has an answer.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper
{
	public static void sendMsgToCPlusPlus(String eventType, String eventParam, String eventJson)
	{
		Log.i("Cocos2dxHelper", eventType + " | " + eventParam + " | " + eventJson);
	}

	public static String getResultFromCPP(String eventType, String eventParam, String eventJson)
	{
		return "";
	}
}
