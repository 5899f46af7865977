/*
 * Checks ThirdLogin's flow: the SDK init that launch starts, entryGame's two steps, and the login
 * screen's layout and button. Each login ends in an engine notice that carries the SDK's sid as
 * the account.
 */
package proj.unions.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import proj.unions.AppRun;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class ThirdLoginTest extends AppRun
{
	private static String notice(String sid)
	{
		// The engine message a login sends, with the sid as account and a fixed password.
		return "Third_NoticeLogin_J2C |  | {\"account\":\"" + sid + "\",\"psw\":\"888888\"}";
	}

	@Test
	public void theSdkInitThatLaunchStartsLogsInAndTellsTheEngine() throws Exception
	{
		launch();
		serve(new File("stubs/server"));
		assertTrue(idleUntil(() -> engineGot("Third_NoticeLogin_J2C"), 30000));

		// The SDK is initialised with these fixed ids, in landscape, with pay history on.
		assertTrue(logs("UCGameSdk").contains("initSdk cpId=0 gameId=710674 serverId=0 enablePayHistory=true enableUserChange=false orientation=LANDSCAPE"));
		// The progress dialog shown during login is closed by the time the notice is sent.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(notice(ThirdLogin.sid), engineMessages().get(engineMessages().size() - 1));
		assertTrue(logs("UCGameSdk").contains("showFloatButton 100.0,50.0"));
	}

	@Test
	public void entryGameFirstSwitchesToTheGamePageThenTellsTheEngine() throws Exception
	{
		launch();
		// Off the game page, entryGame only switches to it and sends no notice.
		ThirdLogin.entryGame("sid-1");
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game, 1000));
		assertFalse(engineGot("Third_NoticeLogin_J2C"));

		// On the game page, entryGame clears the page, shows the entry toast and sends the notice
		// with the given sid.
		ThirdLogin.entryGame("sid-1");
		assertEquals(0, MainActivity.getCurLayout().getChildCount());
		assertEquals(Text.getKey("Local_EntryGame"), ShadowToast.getTextOfLatestToast());
		assertEquals(notice("sid-1"), engineMessages().get(engineMessages().size() - 1));
	}

	@Test
	public void theLoginScreenShowsOnTheGamePageAndItsButtonLogsIn() throws Exception
	{
		launch();
		MainActivity.switchStatus(MainActivity.S_Game);
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game, 1000));
		RelativeLayout page = MainActivity.getCurLayout();
		SuperTools tools = SuperTools.getInstance();
		ImageView background = (ImageView) page.getChildAt(0);
		ImageView button = (ImageView) page.getChildAt(1);
		assertEquals(tools.getWidth(), background.getLayoutParams().width);
		int width = button.getLayoutParams().width;
		// The width is 300 design pixels at 95%, scaled, which is 285 on a 1280-wide screen; the
		// button is centred on design x 640 with its top at design y 576.
		assertEquals(Math.round(300 * 0.95f * tools.getWidth() / 1280f), width);
		assertEquals(tools.toScreenWidth(640) - width / 2, button.getX(), 0);
		assertEquals(tools.toScreenHeight(576), button.getY(), 0);

		// The click starts SDK init and login, which end in the notice.
		button.performClick();
		assertTrue(idleUntil(() -> engineGot("Third_NoticeLogin_J2C"), 1000));
		assertTrue(logs("UCGameSdk").toString().contains("initSdk "));
		assertEquals(notice(ThirdLogin.sid), engineMessages().get(engineMessages().size() - 1));
	}
}
