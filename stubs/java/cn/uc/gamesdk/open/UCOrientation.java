/*
 * Stand-in for the channel game SDK's screen orientations (the SDK can't be had here).
 */
package cn.uc.gamesdk.open;

public enum UCOrientation
{
	LANDSCAPE
}
