/*
 * Stand-in for the channel game SDK's init parameters (the SDK can't be had here).
 */
package cn.uc.gamesdk.open;

/**
 * Only holds the values that are set, and toString prints them all on one line.
 */
public class GameParamInfo
{
	private int cpId;
	private int gameId;
	private int serverId;
	private boolean enablePayHistory;
	private boolean enableUserChange;
	private UCOrientation orientation;

	public void setCpId(int cpId) { this.cpId = cpId; }
	public void setGameId(int gameId) { this.gameId = gameId; }
	public void setServerId(int serverId) { this.serverId = serverId; }
	public void setEnablePayHistory(boolean enable) { this.enablePayHistory = enable; }
	public void setEnableUserChange(boolean enable) { this.enableUserChange = enable; }
	public void setOrientation(UCOrientation orientation) { this.orientation = orientation; }

	@Override
	public String toString()
	{
		return "cpId=" + cpId + " gameId=" + gameId + " serverId=" + serverId + " enablePayHistory=" + enablePayHistory
				+ " enableUserChange=" + enableUserChange + " orientation=" + orientation;
	}
}
