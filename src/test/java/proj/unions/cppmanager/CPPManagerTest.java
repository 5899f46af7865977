/*
 * Checks how CPPManager answers the C++ side: recv handles messages from the engine,
 * returnResultToCPP answers queries with a string, and Java-side calls send messages to the
 * engine. Results are read back through AppRun: engine messages come from the Cocos2dxHelper log
 * as "type | param | json", SDK calls from the UCGameSdk log, and plain lines from the L log.
 * Static state in ThirdLogin and Cocos2dxGLSurfaceView is checked too. Tests that need the login
 * flow start from gamePage; the rest only launch.
 */
package proj.unions.cppmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import proj.unions.AppRun;
import proj.unions.game.MainActivity;
import proj.unions.game.ThirdLogin;
import proj.unions.general.SuperTools;

public class CPPManagerTest extends AppRun
{
	private final CPPManager cpp = CPPManager.getInstance();

	/**
	 * Counts the entries that start with start; ["login a", "login b", "x"] with "login" gives 2.
	 */
	private static int count(List<String> said, String start)
	{
		int n = 0;
		for (String s : said)
			n += s.startsWith(start) ? 1 : 0;
		return n;
	}

	@Test
	public void theHandshakeAcknowledgesThenSendsTheLoginAddressAndPhoneInfo() throws Exception
	{
		launch();
		// Written before the handshake, since the phone info reads these records for LibVersion
		// and ResVersion.
		SuperTools.getInstance().writeLocalFile("clientVersion_lib", "11");
		SuperTools.getInstance().writeLocalFile("clientVersion_res", "22");
		// The handshake must answer with exactly these three messages, in this order.
		cpp.recv("Third_ThirdPlatformManager_Has_Created_C2J", "", null);

		List<String> sent = engineMessages();
		assertEquals("Third_CPPPlarformManager_Has_Created_J2C | 2 | {}", sent.get(0));
		assertEquals("Third_SetLoginServiceAddress_J2C |  | {\"IP\":\"127.0.0.1\",\"Port\":\"8091\"}", sent.get(1));
		String prefix = "Third_SavePhoneInfo_J2C |  | ";
		assertTrue(sent.get(2).startsWith(prefix));
		JSONObject info = new JSONObject(sent.get(2).substring(prefix.length()));
		assertEquals(Build.MODEL, info.getString("MODEL"));
		// Only the type is checked, as getIMEI gives "" where the system refuses the id.
		assertTrue(info.get("IMEI") instanceof String);
		assertEquals(1, info.get("UnionId"));
		assertEquals("11", info.get("LibVersion"));
		assertEquals("22", info.get("ResVersion"));
		assertEquals("1", info.get("APKVersionCode"));
		assertEquals("1.0", info.get("APKVersionName"));
		assertEquals(true, info.get("isThirdLogin"));
		assertEquals(false, info.get("isShowUILoginBtn"));
	}

	@Test
	public void roleAndStatusMessagesSetStateAndSubmitTheRole() throws Exception
	{
		gamePage();
		cpp.recv("Third_RoleInfo_Sound_C2J", "{uuid:'7', name:'hero'}", null);
		// A role message without a name changes the uuid but keeps the earlier name.
		cpp.recv("Third_RoleInfo_Sound_C2J", "{uuid:'8'}", null);
		assertEquals("8", cpp.getUuid());
		assertEquals("hero", cpp.getName());

		JSONObject role = new JSONObject("{serverId:3, serverName:'s3', loginId:'9', uuid:'8', roleName:'hero', roleLv:12, roleVipLv:1, createTime:100}");
		ThirdLogin.isRecvServerList = false;
		ThirdLogin.isCanLogin = false;
		// A login notice sets neither ThirdLogin flag; selectSever sets both.
		cpp.recv("Third_NoticeGameStatus_C2J", "login", new JSONObject(role.toString()).put("createTime", "x"));
		assertFalse(ThirdLogin.isRecvServerList || ThirdLogin.isCanLogin);
		cpp.recv("Third_NoticeGameStatus_C2J", "selectSever", role);
		assertTrue(ThirdLogin.isRecvServerList && ThirdLogin.isCanLogin);
		cpp.recv("Third_NoticeGameStatus_C2J", "entryGame", role);
		cpp.recv("Third_NoticeGameStatus_C2J", "entryGame", new JSONObject(role.toString()).put("roleName", ""));
		cpp.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role);
		cpp.recv("Third_PlayerStatus_C2J", "createName", role);
		cpp.recv("Third_PlayerStatus_C2J", "other", role);
		// Of all the status messages above, exactly three reach the SDK as loginGameRole submits.
		// The expected JSON maps uuid to roleId, serverId to zoneId, serverName to zoneName and
		// createTime to roleCTime.
		List<String> sdk = logs("UCGameSdk");
		assertEquals(3, count(sdk, "submitExtendData loginGameRole"));
		assertTrue(sdk.contains("submitExtendData loginGameRole {\"roleId\":\"8\",\"roleName\":\"hero\",\"roleLevel\":12,\"zoneId\":3,\"zoneName\":\"s3\",\"roleCTime\":100}"));

		// The page layout's parent is the overlay over the engine view; showLoadResBg detaches it
		// once the UI thread runs.
		View overlay = (View) MainActivity.getCurLayout().getParent();
		cpp.recv("Third_NoticeGameStatus_C2J", "showLoadResBg", role);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(overlay.getParent());
	}

	@Test
	public void reloginNoticesTheWhiteListAndLogMessages() throws Exception
	{
		gamePage();
		RelativeLayout page = MainActivity.getCurLayout();
		int screen = page.getChildCount();
		// LoginSuccess adds nothing, while OpenLoginUI and LoginFailed each add the login screen
		// again, giving three times its views; CloseLoginUI then clears the page.
		cpp.recv("Third_NoticeReLogin_C2J", "LoginSuccess", null);
		assertEquals(screen, page.getChildCount());
		cpp.recv("Third_NoticeReLogin_C2J", "OpenLoginUI", null);
		cpp.recv("Third_NoticeReLogin_C2J", "LoginFailed", null);
		assertEquals(3 * screen, page.getChildCount());
		cpp.recv("Third_NoticeReLogin_C2J", "CloseLoginUI", null);
		assertEquals(0, page.getChildCount());
		// Waits for two SDK logins so the notice count taken next is settled, leaving
		// ClickLoginBtn's notice as the only new one.
		assertTrue(idleUntil(() -> count(logs("UCGameSdk"), "login sid=") == 2, 1000));
		int notices = count(engineMessages(), "Third_NoticeLogin_J2C");
		cpp.recv("Third_NoticeReLogin_C2J", "ClickLoginBtn", null);
		assertTrue(idleUntil(() -> count(engineMessages(), "Third_NoticeLogin_J2C") > notices, 1000));

		// "All" allows every input and empties the list; "a#b#" splits on '#' with the trailing
		// empty piece dropped, giving a and b. Each message sets only the time its JSON carries,
		// so hide stays 5 after show becomes 6.
		cpp.recv("Third_InputWhiteList_C2J", "All", new JSONObject("{hideGameUITime:5}"));
		assertTrue(Cocos2dxGLSurfaceView.isAllUse);
		assertTrue(Cocos2dxGLSurfaceView.mLocalWhiteList.isEmpty());
		cpp.recv("Third_InputWhiteList_C2J", "a#b#", new JSONObject("{showGameUITime:6}"));
		assertFalse(Cocos2dxGLSurfaceView.isAllUse);
		assertEquals(Arrays.asList("a", "b"), Cocos2dxGLSurfaceView.mLocalWhiteList);
		assertEquals(5, Cocos2dxGLSurfaceView.hideGameUITime);
		assertEquals(6, Cocos2dxGLSurfaceView.showGameUITime);

		// Debug, role-finished and unknown messages send nothing to the engine; the first two are
		// logged under L with their prefixes.
		int sent = engineMessages().size();
		cpp.recv("Third_Log_Debug_C2J", "dbg", null);
		cpp.recv("Third_RoleInfo_Has_Finished_C2J", "done", null);
		cpp.recv("Third_Unknown_C2J", "x", null);
		assertTrue(logs("L").containsAll(Arrays.asList("---->debug:dbg", "---->role data:done")));
		assertEquals(sent, engineMessages().size());
	}

	@Test
	public void queriesAreAnsweredFromSettingsAndTheDevice() throws Exception
	{
		MainActivity activity = launch();
		assertEquals("", cpp.returnResultToCPP("Third_Login_UserName_C2J", "", ""));
		activity.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit().putString("name", "n").putString("pw", "p").commit();
		assertEquals("n", cpp.returnResultToCPP("Third_Login_UserName_C2J", "", ""));
		assertEquals("p", cpp.returnResultToCPP("Third_Login_UserPassword_C2J", "", ""));
		assertEquals(SuperTools.getInstance().getAPKPath(), cpp.returnResultToCPP("Third_GameRes_Path_C2J", "", ""));

		// With no active network the type is -1 and the connection is false; a connected Wi-Fi
		// network gives TYPE_WIFI, which is 1.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("-1", cpp.returnResultToCPP("Third_GetPhoneNetworkType_C2J", "", ""));
		assertEquals("false", cpp.returnResultToCPP("Third_GetPhoneNetworkIsConn_C2J", "", ""));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("1", cpp.returnResultToCPP("Third_GetPhoneNetworkType_C2J", "", ""));
		assertEquals("true", cpp.returnResultToCPP("Third_GetPhoneNetworkIsConn_C2J", "", ""));

		// The install zip dir is the installed APK's own path.
		assertEquals(activity.getApplicationInfo().sourceDir, cpp.returnResultToCPP("Third_Install_Apk_Zip_Dir_C2J", "", ""));
		assertEquals("pkm", cpp.returnResultToCPP("Third_Install_Apk_Zip_Filter_C2J", "", ""));
		MainActivity.gAccount = "acc";
		assertEquals("acc", cpp.returnResultToCPP("Third_APK_Account_C2J", "", ""));
		// The password is 888888 whatever the account.
		assertEquals("888888", cpp.returnResultToCPP("Third_APK_Password_C2J", "", ""));
		assertEquals("", cpp.returnResultToCPP("Third_Login_UniondId_C2J", "", ""));
		assertEquals("", cpp.returnResultToCPP("Third_Unknown_C2J", "", ""));
	}

	@Test
	public void javaCallsReachTheEngineAsTheirMessages() throws Exception
	{
		launch();
		cpp.sendSoundInfoToCpp("r1", "v.mp3", "hi");
		cpp.noticeGameReLogin();
		cpp.sendRechargeResult();
		cpp.setLoginBtnStatus(true);
		cpp.setPlayBgSound(false);
		// Each call yields one engine message, in call order; an empty param or json shows as
		// nothing between the separators.
		assertEquals(Arrays.asList("Third_Sound_URL_TEXT | v.mp3 | {\"RoomExt\":\"r1\",\"voiceUrl\":\"v.mp3\",\"readText\":\"hi\"}",
				"Third_NoticeReLogin_J2C |  | ", "Third_Recharge_J2C |  | ", "Third_OperateLoginBtn_J2C | true | ",
				"Third_Set_BackSound_C2J | false | "), engineMessages());
	}
}
