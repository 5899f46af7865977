/*
 * Stand-in for the channel game SDK's callback (the SDK can't be had here).
 */
package cn.uc.gamesdk.open;

public interface UCCallbackListener<T>
{
	void callback(int code, T data);
}
