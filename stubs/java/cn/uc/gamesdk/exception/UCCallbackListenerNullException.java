/*
 * Stand-in for the channel game SDK's exception of this name (the SDK can't be had here).
 */
package cn.uc.gamesdk.exception;

public class UCCallbackListenerNullException extends Exception
{
}
