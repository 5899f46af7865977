/*
 * Stand-in for the game engine's GL view, which can't be had here: only the input settings that
 * the client sets.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView
{
	public static boolean isAllUse = false;
	public static List<String> mLocalWhiteList = new ArrayList<String>();
	public static int hideGameUITime = 0;
	public static int showGameUITime = 0;
}
