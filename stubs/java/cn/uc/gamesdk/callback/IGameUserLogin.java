/*
 * Stand-in for the channel game SDK's game-account login hook (the SDK can't be had here).
 */
package cn.uc.gamesdk.callback;

public interface IGameUserLogin
{
	GameUserLoginResult process(String account, String password);
}
