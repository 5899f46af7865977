/*
 * Stand-in for the channel game SDK's log levels (the SDK can't be had here).
 */
package cn.uc.gamesdk.open;

public enum UCLogLevel
{
	DEBUG
}
