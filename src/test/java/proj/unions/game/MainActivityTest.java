/*
 * Drives MainActivity through its page sequence and its exit and logout handling, launching under
 * AppRun and using the stub server to reach the game page. The exit checks count the shown
 * dialogs, press dialog buttons, and then run the UI tasks so the answers take effect.
 */
package proj.unions.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import proj.unions.AppRun;
import proj.unions.cppmanager.CPPManager;

public class MainActivityTest extends AppRun
{
	@Test
	public void launchGoesFromSplashThroughUpdateToGamePage() throws Exception
	{
		launch();
		assertEquals(MainActivity.S_ShowPic, MainActivity.getCurPageIndex());
		serve(new File("stubs/server"));
		// Launch shows the splash page first; once the stub server answers, the update page
		// follows within 5 seconds and the game page within 20.
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_UpdateRes, 5000));
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game, 20000));
	}

	private static void back(MainActivity activity)
	{
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the UI tasks so any dialog the key opens is shown before the test counts dialogs.
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void exitOpensOneSdkDialogWhoseAnswersAreFollowed() throws Exception
	{
		MainActivity activity = gamePage();
		// With the SDK initialised, exit goes through the SDK's dialog instead of finishing at
		// once.
		MainActivity.ucSdkInit();
		shadowOf(activity.getMainLooper()).idle();
		int shown = ShadowDialog.getShownDialogs().size();
		back(activity);
		back(activity);
		// Two back presses open one dialog, not two.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// The negative answer keeps the game running.
		assertFalse(activity.isFinishing());

		CPPManager.getInstance().recv("Third_NoticeBackBtnEvent_C2J", "", null);
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		// The engine's back event opens the dialog again; the positive answer finishes the
		// activity, goes home, kills the process and removes the float button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(logs("UCGameSdk").contains("destoryFloatButton"));
	}

	@Test
	public void exitBeforeSdkInitJustFinishes() throws Exception
	{
		MainActivity activity = gamePage();
		back(activity);
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoutNoticesLogInAgainReinitOrLogOut() throws Exception
	{
		gamePage();
		// The four codes leave four SDK calls in this order: remove the float button, login,
		// initSdk, logout; removeIf drops every other SDK line.
		MainActivity.logoutListener.callback(-11, "");
		MainActivity.logoutListener.callback(0, "");
		MainActivity.logoutListener.callback(-10, "");
		MainActivity.logoutListener.callback(-2, "");
		List<String> sdk = logs("UCGameSdk");
		sdk.removeIf(said -> !said.matches("(destoryFloatButton|login |initSdk |logout).*"));
		assertEquals(4, sdk.size());
		assertEquals("destoryFloatButton", sdk.get(0));
		assertTrue(sdk.get(1).startsWith("login "));
		assertTrue(sdk.get(2).startsWith("initSdk "));
		assertEquals("logout", sdk.get(3));
	}
}
