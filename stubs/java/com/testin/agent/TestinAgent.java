/*
 * Stand-in for the crash-report agent, which can't be had here: it only logs.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent
{
	public static void init(Context context, String appKey, String channel)
	{
		Log.i("TestinAgent", "init appKey=" + appKey + " channel=" + channel);
	}

	public static void setLocalDebug(boolean debug)
	{
		Log.i("TestinAgent", "setLocalDebug " + debug);
	}
}
