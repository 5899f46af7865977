/*
 * Holds static UC SDK settings: server, CP and game ids, plus a debug flag.
 */
package proj.unions.game;

public class UCSdkConfig {
	public static int serverId = 0;
	public static int cpId = 0;

	public static int gameId = 710674; // uc分配 应用编号
	public static boolean debugMode = false;
}
