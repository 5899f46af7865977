/*
 * Stand-in for the channel game SDK's game-account login answer (the SDK can't be had here).
 */
package cn.uc.gamesdk.callback;

public class GameUserLoginResult
{
	private int loginResult;
	private String sid;

	public void setLoginResult(int loginResult) { this.loginResult = loginResult; }
	public void setSid(String sid) { this.sid = sid; }
}
